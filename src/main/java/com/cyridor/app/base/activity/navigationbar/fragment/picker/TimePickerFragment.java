/*
 * Shows a TimePickerDialog preset to a stored hour and minute, and reports the pick to the
 * listener given to setCallback. Hour and minute come from a Bundle or a Calendar. The 24-hour
 * flag comes only from set24HourView and is false by default.
 */
package com.cyridor.app.base.activity.navigationbar.fragment.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {
	private TimePickerDialog.OnTimeSetListener mOnTimeSet;
	
	private int mHourOfDay;
	private int mMinute;
	private boolean m24HourView;

	public TimePickerFragment() {
		
	}
	
	public void setCallback(TimePickerDialog.OnTimeSetListener ontime) {
		mOnTimeSet = ontime;
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Missing "hour" or "minute" keys read as 0, so the dialog opens at 00:00.
		mHourOfDay = args.getInt("hour");
		mMinute = args.getInt("minute");
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TimePickerDialog(getActivity(), mOnTimeSet, mHourOfDay, mMinute, m24HourView);
	}

	public void setArgumentsToCalendar(Calendar calendar) {
		// HOUR_OF_DAY gives 0 to 23, the hour range TimePickerDialog takes in both display modes.
		mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		
	}

	public void set24HourView(boolean b) {
		m24HourView = b;
	}
	
}
