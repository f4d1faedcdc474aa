/*
 * Image view that spins in place: startSpin turns it a full circle every 2000 ms without end, and
 * stopSpin cancels the animation and forgets it.
 */
package au.com.bravarel.perthairport.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class LoadingPlane extends AppCompatImageView
{
	private ValueAnimator animator;

	public LoadingPlane(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void startSpin()
	{
		// Starting from the current angle avoids a jump, e.g. 90 animates from 90 to 450.
		float start = getRotation();
		animator = ObjectAnimator.ofFloat(this, View.ROTATION, start, start + 360);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(2000).start();
	}

	public void stopSpin()
	{
		if (animator != null)
		{
			animator.cancel();
			animator = null;
		}
	}
}
