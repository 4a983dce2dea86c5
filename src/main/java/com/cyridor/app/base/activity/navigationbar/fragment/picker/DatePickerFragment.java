/*
 * Shows a DatePickerDialog preset to a stored year, month and day, and reports the choice to the
 * listener given to setCallback. The date comes from a Bundle or a Calendar and must be set before
 * onCreateDialog runs.
 */
package com.cyridor.app.base.activity.navigationbar.fragment.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
	private DatePickerDialog.OnDateSetListener mOnDateSet;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	

	public DatePickerFragment() {
		
	}
	
	public void setCallback(DatePickerDialog.OnDateSetListener ondate) {
		mOnDateSet = ondate;
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Bundle.getInt returns 0 for missing keys.
		mYear = args.getInt("year");
		mMonth = args.getInt("month");
		mDay = args.getInt("day");
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle onSavedInstanceState) {
		return new DatePickerDialog(getActivity(), mOnDateSet, mYear, mMonth, mDay);
		
	}
	
	public void setArgumentsToCalendar(Calendar calendar) {
		
		mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}
	
}
