/*
 * Shows a dialog that turns ride sharing on or off for the booking in progress and, when on, sets
 * women-only and verification toggles, an earliest pickup, a latest arrival and a maximum
 * companion count. onCreateView inflates the layout and calls initialize, which finds the views
 * and calls setupView to size and fill the three seek bars from the booking manager's pickup time,
 * route duration, vehicle seats and any saved SharedRideExtras, then restores the saved choice and
 * toggles. Seek-bar listeners keep mEarliestPickup, mLatestArrival and mMaxCompanions current. OK
 * either saves them through setShareDetails or clears the extras, and both buttons dismiss.
 */
package com.cyridor.app.base.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.widget.ToggleCheckerButton;
import com.cyridor.app.managers.ProviderManager;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.SharedRideExtras;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

public class BookingFlowExtraShareDialogFragment extends BookingDialogFragment {

    CyriDorAppBase mApp;
    FrameLayout mRideshareFrameLayout;
    private RadioGroup mRideshareRadioGroup;
    ToggleCheckerButton mWomenCheckBox;
    ToggleCheckerButton mVerifyCheckBox;

    /**
     * Epoch-millisecond times and a count chosen on the seek bars; setShareDetails copies them
     * into the new SharedRideExtras.
     */
    long mEarliestPickup;
    long mPickupTime;
    long mLatestArrival;
    int mMaxCompanions;

    private RadioButton mDisabledRadioButton;
    RadioButton mEnabledRadioButton;

    private Button mOkButton;
    private Button mCloseButton;

    private Handler mHandler;

    private SeekBar earliestSeekBar;
    private SeekBar latestSeekBar;
    private SeekBar maxSeekBar;
    TextView earliestNumberTextView;
    TextView latestNumberTextView;
    TextView maxNumberTextView;

    public ProviderManager$ProviderListItem mProviderItem;

    /**
     * Passes no arguments; every starting value is read from the app's booking manager instead.
     */
    public static BookingFlowExtraShareDialogFragment newInstance() {
        BookingFlowExtraShareDialogFragment fragment = new BookingFlowExtraShareDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_booking_rideshare, null);
        mCustomToolbar = (CustomToolbar) getActivity().findViewById(R.id.toolbar);

        initialize(savedInstanceState, view);
        return view;
    }

    /**
     * Order matters: all views must be found before setupView uses them, and the saved extras are
     * restored only after setupView has attached its listeners.
     */
    public void initialize(Bundle savedInstanceState, View v) {
        mApp = (CyriDorAppBase) getActivity().getApplication();

        mHandler = new Handler();

        mRideshareFrameLayout = (FrameLayout) v.findViewById(R.id.dialog_booking_rideshare_settings_layout);
        mRideshareRadioGroup = (RadioGroup) v.findViewById(R.id.dialog_booking_rideshare_radiogroup);
        mDisabledRadioButton = (RadioButton) v.findViewById(R.id.dialog_booking_rideshare_disabled);
        mEnabledRadioButton = (RadioButton) v.findViewById(R.id.dialog_booking_rideshare_enabled);
        // The settings block is shown only while "enabled" is checked. The toggle calls further
        // down also change the checked button.
        mRideshareRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.dialog_booking_rideshare_disabled) {
                    mRideshareFrameLayout.setVisibility(View.GONE);
                } else if (i == R.id.dialog_booking_rideshare_enabled) {
                    mRideshareFrameLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mWomenCheckBox = (ToggleCheckerButton) v.findViewById(R.id.dialog_booking_rideshare_women_checker);
        mWomenCheckBox.setGravity(Gravity.CENTER);
        // Both toggles start unchecked with no animation, and each click flips the current state.
        mWomenCheckBox.toggleOffInstant();
        mWomenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWomenCheckBox.isChecked()) {
                    mWomenCheckBox.toggleOff();
                } else {
                    mWomenCheckBox.toggleOn();
                }
            }
        });
        mVerifyCheckBox = (ToggleCheckerButton) v.findViewById(R.id.dialog_booking_rideshare_require_verification);
        mVerifyCheckBox.setGravity(Gravity.CENTER);
        mVerifyCheckBox.toggleOffInstant();
        mVerifyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVerifyCheckBox.isChecked()) {
                    mVerifyCheckBox.toggleOff();
                } else {
                    mVerifyCheckBox.toggleOn();
                }
            }
        });


        earliestNumberTextView = (TextView) v.findViewById(R.id.sharePrefEarliestNumberTextView);
        earliestSeekBar = (SeekBar) v.findViewById(R.id.sharePrefEarliestSeekBar);
        latestNumberTextView = (TextView) v.findViewById(R.id.sharePrefLatestNumberTextView);
        latestSeekBar = (SeekBar) v.findViewById(R.id.sharePrefLatestSeekBar);
        maxNumberTextView = (TextView) v.findViewById(R.id.sharePrefMaxNumberTextView);
        maxSeekBar = (SeekBar) v.findViewById(R.id.sharePrefMaxSeekBar);



        mOkButton = (Button) v.findViewById(R.id.dialog_booking_rideshare_ok_button);
        mCloseButton = (Button) v.findViewById(R.id.dialog_booking_rideshare_close_button);

        setupView();

        // A null value means no shared ride was saved, so the dialog opens on "disabled";
        // otherwise it reopens on "enabled" with the saved toggles.
        SharedRideExtras sharedExtras = mApp.getBookingManager().getSharedRideExtras();

        if (sharedExtras == null) { // nothing shared selected, lets leave disabled
            mRideshareFrameLayout.setVisibility(View.GONE);
            mDisabledRadioButton.toggle();
            mDisabledRadioButton.clearAnimation();
            mEnabledRadioButton.clearAnimation();
        }
        else { // was shared, lets put it back
            mRideshareFrameLayout.setVisibility(View.VISIBLE);
            mEnabledRadioButton.toggle();
            mDisabledRadioButton.clearAnimation();
            mEnabledRadioButton.clearAnimation();
            // The women-only choice is stored as the string "female", and as an empty string when
            // off (see setShareDetails).
            if(sharedExtras.mOnlyWomen.equals("female"))
            {
                // The toggle is switched on 100 ms later through mHandler, after initialize has
                // returned, rather than at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWomenCheckBox.toggleOn();
                    }
                },100);
            }
            if(sharedExtras.mVeriyCompanions)
            {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVerifyCheckBox.toggleOn();
                    }
                },100);
            }
        }
    }

    public void setupView () {
        int earliestMaxMinutes;
        int defaultMinutes = 30;
        // The local pickupTime holds the same value as mPickupTime and is used only by the
        // earliest-pickup label in the listener below.
        long pickupTime = mApp.getBookingManager().getWhen().getTimeInMillis();
        mPickupTime = mApp.getBookingManager().getWhen().getTimeInMillis();
        mEarliestPickup = mPickupTime;

        // A saved non-zero earliest pickup replaces the default of the pickup time itself.
        if (mApp.getBookingManager().getSharedRideExtras() != null && mApp.getBookingManager().getSharedRideExtras().mEarliestPickup != 0)
            mEarliestPickup = mApp.getBookingManager().getSharedRideExtras().mEarliestPickup;

        // Pickups less than an hour away get a shorter earliest-pickup window. More than 15
        // minutes away, the window equals the remaining minutes, e.g. 40 minutes ahead gives a
        // 40-step bar. Otherwise the bar has one step and is hidden.
        if (System.currentTimeMillis() + 60 * 60 * 1000 > mPickupTime) {
            if (System.currentTimeMillis() + 15 * 60 * 1000 < mPickupTime) {
                // The millisecond difference is converted to whole minutes; a pickup 25 minutes
                // ahead gives 1,500,000 ms and a 25-step bar.
                earliestMaxMinutes = (int) (mPickupTime - System.currentTimeMillis()) / 60 / 1000;
                defaultMinutes = 0;
                earliestSeekBar.setVisibility(View.VISIBLE);
            } else {
                earliestMaxMinutes = 1;
                defaultMinutes = 0;
                earliestSeekBar.setVisibility(View.GONE);
            }
        } else {
            // Pickups an hour or more away get a 60-minute window with a default of 30 minutes
            // before pickup.
            earliestMaxMinutes = 60;
        }

        // A saved earliest pickup sets the starting offset of the bar; the label shows
        // mEarliestPickup as recomputed from the bar.
        if (mApp.getBookingManager().getSharedRideExtras() != null && mApp.getBookingManager().getSharedRideExtras().mEarliestPickup != 0)
            defaultMinutes = (int) ((mPickupTime - mEarliestPickup) / 60 / 1000);
        // Progress counts up from the start of the window, so it is the window minus the minutes
        // before pickup: with a 60-step bar and the default 30, progress is 30 and mEarliestPickup
        // becomes pickup + 30 min − 60 min, 30 minutes before pickup. A saved pickup 20 minutes
        // early gives progress 40.
        earliestSeekBar.setMax(earliestMaxMinutes);
        earliestSeekBar.setProgress(earliestMaxMinutes - defaultMinutes);
        mEarliestPickup = mPickupTime + Math.round(earliestSeekBar.getProgress()) * 1000 * 60 - (earliestMaxMinutes * 1000 * 60);
        earliestNumberTextView.setText(TimeFormatter.jobWhenStringTime(mEarliestPickup));

        earliestSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    // Only user drags (b true) update the value, so the setProgress call above
                    // does not change it here.
                    mEarliestPickup = mPickupTime + Math.round(progress) * 1000 * 60 - (earliestMaxMinutes * 1000 * 60);
                    earliestNumberTextView.setText(TimeFormatter.jobWhenStringTime((pickupTime + Math.round(progress) * 1000 * 60 - (earliestMaxMinutes * 1000 * 60))));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The latest-arrival bar adds 0 to 60 minutes of slack after pickup plus the estimated
        // trip time, starting at 30.
        int latestMaxMinutes = 60;
        defaultMinutes = 30;

        ClientJob job = ClientJob.createDefault();
        job.mRoute = mApp.getBookingManager().getRouteUpdater().getRoute();
        // The route's estimated duration is multiplied by 1000 to match the millisecond
        // timestamps.
        long estDuration = job.mRoute.mEstDuration*1000;
        mLatestArrival = mPickupTime + estDuration;

        if (mApp.getBookingManager().getSharedRideExtras() != null && mApp.getBookingManager().getSharedRideExtras().mLatestArrival != 0) {
            mLatestArrival = mApp.getBookingManager().getSharedRideExtras().mLatestArrival;
            // The saved slack is recovered from the saved arrival: an arrival 45 minutes after
            // pickup plus duration gives 45.
            defaultMinutes = (int) ((mLatestArrival - mPickupTime - estDuration) / 60 / 1000);
        }

        // A saved latest arrival sets the starting slack of the bar; the label shows the value
        // rebuilt as pickup + estimated duration + progress.
        latestSeekBar.setMax(latestMaxMinutes);
        latestSeekBar.setProgress(defaultMinutes);
        // With progress 45, mLatestArrival is pickup + estimated duration + 45 × 60,000 ms.
        mLatestArrival = mPickupTime + estDuration + Math.round(latestSeekBar.getProgress()) * 1000 * 60;
        latestNumberTextView.setText(TimeFormatter.jobWhenStringTime(mLatestArrival));

        latestSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    mLatestArrival = mPickupTime + estDuration + Math.round(progress) * 1000 * 60;
                    latestNumberTextView.setText(TimeFormatter.jobWhenStringTime(mLatestArrival));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Two companions are the default unless a saved count above zero exists.
        int maxCompanions = 2;

        maxNumberTextView.setText("" + maxCompanions);
        if (mApp.getBookingManager().getSharedRideExtras() != null && mApp.getBookingManager().getSharedRideExtras().mMaxCompanions > 0) {
            maxNumberTextView.setText("" + mApp.getBookingManager().getSharedRideExtras().mMaxCompanions);
            maxCompanions = mApp.getBookingManager().getSharedRideExtras().mMaxCompanions;
        }
        // The maximum is vehicle seats minus booked passengers. If the saved or default count is
        // higher, SeekBar clamps the progress, and mMaxCompanions and the label take the clamped
        // number.
        maxSeekBar.setMax(mApp.getBookingManager().getVehicleType().seats - mApp.getBookingManager().getPassengers());
        maxSeekBar.setProgress(maxCompanions);

        // Read back from the bar so that a clamped value is used; with 4 seats, 3 passengers and a
        // saved 2, the maximum is 1 and mMaxCompanions becomes 1.
        mMaxCompanions = maxSeekBar.getProgress();
        maxNumberTextView.setText("" + mMaxCompanions);

        maxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    // Like the other bars, only user drags change the count.
                    mMaxCompanions = Math.round(progress);
                    maxNumberTextView.setText("" + mMaxCompanions);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // OK stores new extras only when sharing is enabled; with "disabled" checked it sets the
        // extras to null, which makes the next opening start disabled.
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnabledRadioButton.isChecked()) {
                    setShareDetails();
                } else {
                    mApp.getBookingManager().setSharedRideExtras(null);
                }
                dismiss();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns null; the dialog keeps no instance state and rebuilds itself from the booking
     * manager each time.
     */
    public Bundle saveSavedInstance() {
        return null;
    }

    /**
     * Builds a new SharedRideExtras each time rather than editing the saved one, marks it as
     * shared, and copies the toggles and the three seek-bar values.
     */
    public void setShareDetails() {
        SharedRideExtras newSharedExtras = new SharedRideExtras();

        newSharedExtras.mIsSharedRide = true;
        newSharedExtras.mOnlyWomen = mWomenCheckBox.isChecked() ? "female" : "";
        newSharedExtras.mVeriyCompanions = mVerifyCheckBox.isChecked();
        newSharedExtras.mMaxCompanions = mMaxCompanions;
        newSharedExtras.mLatestArrival = mLatestArrival;
        newSharedExtras.mEarliestPickup = mEarliestPickup;

        mApp.getBookingManager().setSharedRideExtras(newSharedExtras);
        // Writes mPickupTime, which setupView read from this same calendar, back into it and
        // passes the calendar to setWhen again.
        mApp.getBookingManager().getWhen().setTimeInMillis(mPickupTime);
        mApp.getBookingManager().setWhen(mApp.getBookingManager().getWhen());
    }
}
