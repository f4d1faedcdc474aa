/*
 * Check box whose label can hold ClickableSpans that respond to taps without toggling the box.
 * onTouchEvent maps a touch to a character offset in the text layout. Down and up events over a
 * span are consumed, with the click fired on up, and all other touches fall through to the normal
 * check box handling.
 */
package au.com.bravarel.perthairport.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import au.com.bravarel.helpers.android.view.FontCheckBox;
import fonts.FontHelper;

public class ClickableSpanFontCheckBox extends FontCheckBox
{
	public ClickableSpanFontCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		CharSequence t = getText();

		if (t instanceof Spanned)
		{
			Spanned s = (Spanned)t;
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
			{
				int x = (int)event.getX();
				int y = (int)event.getY();

				// Shift from view coordinates to layout coordinates by removing padding and adding
				// scroll, e.g. x 120 with left padding 40 and no scroll gives 80.
				x -= getTotalPaddingLeft();
				y -= getTotalPaddingTop();

				x += getScrollX();
				y += getScrollY();

				Layout layout = getLayout();

				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] spans = s.getSpans(offset, offset, ClickableSpan.class);

				if (spans.length > 0)
				{
					if (action == MotionEvent.ACTION_UP)
						spans[0].onClick(this);

					return true;
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setFont(String fontPath)
	{
		FontHelper.applyFont(this, fontPath);
	}
}
