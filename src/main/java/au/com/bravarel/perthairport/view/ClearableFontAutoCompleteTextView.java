/*
 * Autocomplete text field with a clear icon on its right side. Once initialize has captured and
 * tinted the right drawable, onTextChanged shows the icon only while there is text. The view's own
 * touch handler clears the text and notifies an OnClearTextListener when an ACTION_UP lands on the
 * icon. setOnTouchListener is overridden to only store an outside listener, so the view stays its
 * own touch listener and passes other events on itself.
 */
package au.com.bravarel.perthairport.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import au.com.perthairport.perthairport.R;

import au.com.bravarel.helpers.android.view.FontAutoCompleteTextView;

import display.DisplayUtil;

import fonts.FontHelper;

public class ClearableFontAutoCompleteTextView extends FontAutoCompleteTextView implements View.OnTouchListener
{
	public interface OnClearTextListener
	{
		void onClearText(ClearableFontAutoCompleteTextView v);
	}

	/**
	 * Kept even while the icon is removed from the view, so setClearIconVisible can put the same
	 * drawable back with its bounds.
	 */
	private Drawable clearIcon;
	/**
	 * False until initialize runs, so text changes before then leave the drawables alone.
	 */
	private boolean clearIconEnabled;
	private OnClearTextListener clearTextListener;
	private OnTouchListener touchListener;

	public ClearableFontAutoCompleteTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Must be called after the drawables are set: it keeps the right drawable as the clear icon,
	 * tints all of them, enables showing and hiding, and hides the icon.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void initialize()
	{
		clearIcon = getCompoundDrawables()[2];

		int color = ContextCompat.getColor(getContext(), R.color.appAccent2Color);

		for (Drawable d : getCompoundDrawables())
		{
			if (d != null)
				d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}

		clearIconEnabled = true;
		setClearIconVisible(false);
		// Must go to super: this class's setOnTouchListener only stores the listener and would not
		// register this view with itself.
		super.setOnTouchListener(this);
	}

	/**
	 * Returning true lets the suggestion dropdown filter and show even with no text typed.
	 */
	@Override
	public boolean enoughToFilter()
	{
		return true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int count)
	{
		setClearIconVisible(text.length() > 0);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Drawable x = getCompoundDrawables()[2];

		// An ACTION_UP on the icon is consumed; other events go to the listener set through
		// setOnTouchListener, and then to the field itself.
		if (x != null && event.getAction() == MotionEvent.ACTION_UP)
		{
			// The hit box is the right drawable's area grown by a slack of dpToPx(10). E.g. with
			// width 400, compound padding right 60, drawable padding 10 and a slack of 10 px, x
			// must exceed 400 - 50 - 10 = 340.
			int imageSize = (int)DisplayUtil.dpToPx(10, getResources());

			if (event.getX() > (getWidth() - (getCompoundPaddingRight() - getCompoundDrawablePadding())) - imageSize
				&& event.getX() < (getWidth() - getPaddingRight()) + imageSize
				&& event.getY() > getCompoundPaddingTop() - imageSize
				&& event.getY() < (getHeight() - getCompoundPaddingBottom()) + imageSize)
			{
				setText("");

				if (clearTextListener != null)
					clearTextListener.onClearText(this);

				return true;
			}
		}

		return touchListener != null && touchListener.onTouch(v, event);
	}

	protected void setClearIconVisible(boolean visible)
	{
		if (clearIconEnabled)
		{
			Drawable[] current = getCompoundDrawables();
			Drawable x = visible ? clearIcon : null;

			setCompoundDrawables(current[0], current[1], x, current[3]);
		}
	}

	@Override
	public void setFont(String fontPath)
	{
		FontHelper.applyFont(this, fontPath);
	}

	public void setOnClearTextListener(OnClearTextListener onClearTextListener)
	{
		clearTextListener = onClearTextListener;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l)
	{
		touchListener = l;
	}
}
