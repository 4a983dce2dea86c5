/*
 * Lets the user choose whether a booking is for now or for a later date and time. It works on a
 * clone of the booking manager's calendar (mWhen), and that clone is written back only when OK is
 * pressed. initialize wires the now/later radio group, the date and time rows, and the OK and
 * close buttons. The date and time rows open picker fragments, whose listeners update mWhen and
 * call refresh to redraw the two labels. A settings flag can force Later mode and hide the choice.
 * Close dismisses the dialog and drops any edits.
 */
package com.cyridor.app.base.dialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.activity.navigationbar.fragment.picker.DatePickerFragment;
import com.cyridor.app.base.activity.navigationbar.fragment.picker.TimePickerFragment;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.app.managers.BookingManager$WhenMode;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class BookingFlowDateDialogFragment extends BookingDialogFragment {
	/**
	 * Rows showing the chosen date and time. They are made visible only in Later mode, and tapping
	 * one opens the matching picker.
	 */
	LinearLayout	mDateLinearLayout;
	LinearLayout	mTimeLinearLayout;

	/**
	 * Working copy of the booking time. The pickers and the radio group edit it, and only the OK
	 * handler copies its fields into the booking manager.
	 */
	Calendar		mWhen;
	/**
	 * Mode picked in this dialog, set from the radio state in initialize and on each radio change.
	 * It is applied to the booking manager on OK.
	 */
	BookingManager$WhenMode		mWhenMode;

	private RadioButton	mNowRadioButton;
	private RadioButton	mLaterRadioButton;
	private RadioGroup	mWhenRadioGroup;
	private Button		mOkButton;
	private Button		mCloseButton;
	private TextView	mDateTextView;
	private TextView	mTimeTextView;

	/**
	 * Copied from CyriDorAppSettings in initialize. When true, Now is disabled, Later is forced,
	 * and the whole radio group is hidden.
	 */
	boolean				mASAPDisabled = false;

	CyriDorAppBase	mApp;

	/**
	 * An instance of this class is supplied to the DatePicker, which calls
	 * onDateSet once the user picks a date. The picker is shown as a separate
	 * fragment, so the date is set when it calls back.
	 */
	private OnDateSetListener onDateSet = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			mWhen.set(Calendar.YEAR, selectedYear);
			// DatePicker reports a zero-based month, the same convention Calendar.MONTH uses, so
			// it is stored unchanged.
			mWhen.set(Calendar.MONTH, selectedMonth);
			mWhen.set(Calendar.DAY_OF_MONTH, selectedDay);

			refresh();
		}
	};

	/**
	 * Sets only hour and minute on mWhen, leaving seconds and milliseconds as they were.
	 */
	private OnTimeSetListener onTimeSet = new OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			mWhen.set(Calendar.HOUR_OF_DAY, selectedHour);
			mWhen.set(Calendar.MINUTE, selectedMinute);
			refresh();
		}
	};

	public BookingFlowDateDialogFragment() {

	}

	public static BookingFlowDateDialogFragment newInstance() {
		BookingFlowDateDialogFragment f = new BookingFlowDateDialogFragment();
		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout parameters are not resolved against
		// a container.
		View view = inflater.inflate(R.layout.dialog_booking_when, null);
		mCustomToolbar = (CustomToolbar) getActivity().findViewById(R.id.toolbar);
		initialize(savedInstanceState, view);
		return view;
	}

	public void initialize(Bundle savedInstanceState, View view) {
		if (getActivity() == null)
			return;

		// Any exception while wiring views is only printed, which can leave the dialog partly
		// initialized.
		try {

			mApp = (CyriDorAppBase) getActivity().getApplication();

			BookingManager bookingManager = mApp.getBookingManager();

			// Cloned so that picker edits do not touch the booking manager's calendar until OK is
			// pressed.
			mWhen = (Calendar) bookingManager.getWhen().getCalendar().clone();
			mASAPDisabled = CyriDorAppSettings.isAsapDisabled;

			if (mWhen == Calendar.getInstance()) {
				if (mASAPDisabled) {
					bookingManager.setWhenMode(BookingManager$WhenMode.LATER);
				}
				else {
					bookingManager.setWhenMode(BookingManager$WhenMode.NOW);
				}
			}

			// keep scheduled jobs at least 15 min from current system time
			if (bookingManager.getWhen().getTimeInMillis() < System
					.currentTimeMillis() + 900000L) {
				mWhen.setTimeInMillis(System.currentTimeMillis()
						+ 900000L);
			}

			mNowRadioButton = (RadioButton) view.findViewById(R.id.nowRadioButton);
			mLaterRadioButton = (RadioButton) view.findViewById(R.id.laterRadioButton);

			// Initial selection mirrors the booking manager. The block below overrides it when
			// ASAP is disabled.
			mNowRadioButton.setChecked(!bookingManager.isLater());
			mLaterRadioButton.setChecked(bookingManager.isLater());

			if (mASAPDisabled) {
				mNowRadioButton.setEnabled(false);
				mNowRadioButton.setChecked(false);
				mLaterRadioButton.setChecked(true);
			}

			mDateTextView = (TextView) view.findViewById(R.id.dateTextView);
			mTimeTextView = (TextView) view.findViewById(R.id.timeTextView);

			mDateLinearLayout = (LinearLayout) view.findViewById(R.id.dateLinearLayout);
			mTimeLinearLayout = (LinearLayout) view.findViewById(R.id.timeLinearLayout);

			// In Now mode the rows keep their visibility from the inflated layout.
			if (mLaterRadioButton.isChecked()) {
				mWhenMode = BookingManager$WhenMode.LATER;

				mDateLinearLayout.setVisibility(View.VISIBLE);
				mTimeLinearLayout.setVisibility(View.VISIBLE);
			}
			else {
				mWhenMode = BookingManager$WhenMode.NOW;
			}

			mWhenRadioGroup = (RadioGroup) view.findViewById(R.id.whenRadioGroup);
			mWhenRadioGroup.setVisibility(mASAPDisabled ? View.GONE : View.VISIBLE);
			mWhenRadioGroup
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup rg, int checkedId) {
							if (checkedId == R.id.nowRadioButton) {
								mWhenMode = BookingManager$WhenMode.NOW;

								mDateLinearLayout.setVisibility(View.GONE);
								mTimeLinearLayout.setVisibility(View.GONE);
							}
							else if (checkedId == R.id.laterRadioButton) {
								mWhenMode = BookingManager$WhenMode.LATER;
								// Switching to Later resets mWhen to now plus 30 minutes
								// (1,800,000 ms), discarding any date or time picked earlier.
								mWhen.setTimeInMillis(System.currentTimeMillis()
										+ 1800000L);

								mDateLinearLayout.setVisibility(View.VISIBLE);
								mTimeLinearLayout.setVisibility(View.VISIBLE);
							}

							refresh();
						}
					});

			mDateLinearLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDatePicker();
				}
			});

			mTimeLinearLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showTimePicker();
				}
			});

			mOkButton = (Button) view.findViewById(R.id.booking_flow_when_dialog_ok);
			mOkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					BookingManager bookingManager = mApp.getBookingManager();
					// Now mode leaves the stored calendar as it is and passes that same object
					// back through setWhen.
					if (mWhenMode == BookingManager$WhenMode.NOW) {
						bookingManager.setWhenMode(BookingManager$WhenMode.NOW);
						mApp.getBookingManager()
								.setWhen(mApp.getBookingManager().getWhen());
					}
					else if (mWhenMode == BookingManager$WhenMode.LATER) {
						bookingManager.setWhenMode(BookingManager$WhenMode.LATER);
						// Copies year, month, day, hour and minute into the booking manager's
						// calendar in place. Its seconds and milliseconds are not taken from
						// mWhen.
						bookingManager.getWhen().set(Calendar.YEAR, mWhen.get(Calendar.YEAR));
						bookingManager.getWhen().set(Calendar.MONTH, mWhen.get(Calendar.MONTH));
						bookingManager.getWhen().set(Calendar.DAY_OF_MONTH, mWhen.get(Calendar.DAY_OF_MONTH));
						bookingManager.getWhen().set(Calendar.HOUR_OF_DAY, mWhen.get(Calendar.HOUR_OF_DAY));
						bookingManager.getWhen().set(Calendar.MINUTE, mWhen.get(Calendar.MINUTE));
						mApp.getBookingManager()
								.setWhen(mApp.getBookingManager().getWhen());
					}

					dismiss();
				}
			});

			mCloseButton = (Button) view.findViewById(R.id.booking_flow_when_dialog_close);
			mCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			// On recreation, the saved milliseconds replace both the clone and the 15-minute
			// adjustment made above.
			if (savedInstanceState != null) {
				mWhen.setTimeInMillis(savedInstanceState.getLong("calendarTimeLong"));
			}
			refresh();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Formats mWhen into the date and time labels. It relies on initialize having found the text
	 * views, and it is called after every change to mWhen.
	 */
	public void refresh() {
		mDateTextView.setText(TimeFormatter.jobWhenStringDate(mWhen
				.getTimeInMillis()));
		mTimeTextView.setText(TimeFormatter.jobWhenStringTime(mWhen
				.getTimeInMillis()));
	}

	/*
	 * DatePicker
	 */
	public void showDatePicker() {
		// The picker is preloaded from mWhen. Its callback onDateSet writes the chosen date back
		// and refreshes.
		DatePickerFragment dateFragment = new DatePickerFragment();
		dateFragment.setArgumentsToCalendar(mWhen);
		dateFragment.setCallback(onDateSet);
		dateFragment
				.show(getActivity().getSupportFragmentManager(), "Date Picker");
	}

	/*
	 * TimePicker
	 */
	public void showTimePicker() {
		// Same flow as showDatePicker, but it goes through onTimeSet and changes only hour and
		// minute.
		TimePickerFragment timeFragment = new TimePickerFragment();
		timeFragment.setArgumentsToCalendar(mWhen);
		timeFragment.setCallback(onTimeSet);
		timeFragment
				.show(getActivity().getSupportFragmentManager(), "Time Picker");
	}

	public boolean canContinue() {
		// Never blocks the flow; any selection is accepted.
		return true;
	}
}
