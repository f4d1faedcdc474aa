/*
 * Both the starting minute and every later change pass through snapMinute before the picker shows
 * them.
 */
package au.com.bravarel.perthairport.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

// time picker whose minutes snap to 0 or 30
public class StepTimePickerDialog extends TimePickerDialog
{

	public StepTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24Hour)
	{
		super(context, listener, hourOfDay, snapMinute(minute), is24Hour);
	}

	private static int snapMinute(int minute)
	{
		// E.g. 14 gives 0, 15 and 44 give 30, and 45 gives 0 with the hour unchanged.
		return minute < 15 || minute >= 45 ? 0 : 30;
	}

	@Override
	public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute)
	{
		super.onTimeChanged(timePicker, hourOfDay, minute);
		// 0 and 30 snap to themselves, so any repeat callback settles.
		timePicker.setCurrentMinute(snapMinute(minute));
	}
}
