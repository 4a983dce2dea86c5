/*
 * A booking dialog lets the user choose a vehicle type and passenger, bag and wheelchair counts.
 * The choices go into a scratch TempRideDetails that is copied from the BookingManager when the
 * dialog starts. onCreateView looks up the toolbar, then initialize binds the views, listeners and
 * seek bar ranges, and refresh draws the current state. Each seek bar move or vehicle pick writes
 * into the scratch copy and calls refresh again. Only the OK button passes the values back through
 * setExtras; canContinue is a separate check that reports the first problem it finds in a toast.
 */
package com.cyridor.app.base.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.adapter.DynamicLinearLayoutManager;
import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.adapter.VehicleTypesRecyclerAdapter;
import com.cyridor.app.base.fragment.adapter.VehicleTypesRecyclerAdapter$VehicleTypeSelectionCallback;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.app.managers.ProviderManager;
import com.cyridor.app.managers.ProviderManager$ProviderCapacities$ProviderCapSummary;
import com.cyridor.taxisaintjean.app.R;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class BookingFlowExtraDialogFragment extends BookingDialogFragment
{
    private RecyclerView                            vehicleTypeRecyclerView;
    private DynamicLinearLayoutManager              mLinearLayoutManager;
    private TextView                                bagAmountTextView;
    private TextView                                wheelchairAmountTextView;
    private SeekBar                                 bagAmountSeekBar;
    private SeekBar                                 wheelchairAmountSeekBar;
    private Handler                                 mHandler;
    VehicleTypesRecyclerAdapter vehicleTypeListAdapter;
    private FrameLayout                             vehicleTypeListFrameLayout;
    private SeekBar                                 passengerAmountSeekBar;
    private TextView                                passengerAmountTextView;
    private LinearLayout                            passengersBagsLinearLayout;
    private CardView vehicleInfoLayout;
    /**
     * Scratch values edited by this dialog. The adapter, the seek bar listeners and refresh all
     * share this same object.
     */
    TempRideDetails mTempRideDetails;
    /**
     * Created lazily on the first canContinue call and reused afterwards, so later calls only swap
     * its text before showing it.
     */
    Toast errorToast = null;
    private Button mOkButton;
    CyriDorAppBase mApp;

    public static BookingFlowExtraDialogFragment newInstance() {
        BookingFlowExtraDialogFragment f = new BookingFlowExtraDialogFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        // The layout is inflated without a parent view group.
        View view = inflater.inflate(R.layout.dialog_booking_extra, null);

        // The toolbar is looked up in the hosting activity's layout, not in this dialog's view.
        mCustomToolbar = (CustomToolbar) getActivity().findViewById(R.id.toolbar);
        // refresh reads the views and mApp that initialize assigns, so initialize must run first.
        initialize(savedInstance, view);
        refresh();

        return view;
    }

    private Button mCloseButton;

    /**
     * Judges the scratch counts against the chosen vehicle's seats, luggage and wc limits. OK is
     * enabled first and then disabled by any count over its limit, so all three checks always run.
     * For example, with seats 4 and 5 passengers, the passenger count turns red and OK is
     * disabled. With no vehicle chosen, the OK state is left untouched and only the texts and
     * layout visibility are updated.
     */
    public void refresh()
    {
        if(mTempRideDetails.mVehicleType!=null)
        {
            mOkButton.setEnabled(true);
            // A count below one becomes one, but only when the vehicle has at least one seat. A
            // zero-seat type keeps the count as it is.
            if(mTempRideDetails.mPassengers<1)
            {
                if(mTempRideDetails.mVehicleType.seats>0) mTempRideDetails.mPassengers=1;
            }
            // All three colors are reset on every pass, so a count that is back within its limit
            // loses its error color.
            passengerAmountTextView.setTextColor(getResources().getColor(R.color.std_text_color));
            bagAmountTextView.setTextColor(getResources().getColor(R.color.std_text_color));
            wheelchairAmountTextView.setTextColor(getResources().getColor(R.color.std_text_color));
            if(mTempRideDetails.mPassengers > mTempRideDetails.mVehicleType.seats) {
                passengerAmountTextView.setTextColor(getResources().getColor(R.color.error_text_color));
                mOkButton.setEnabled(false);
            }
            if(mTempRideDetails.mBags >  mTempRideDetails.mVehicleType.luggage) {
                bagAmountTextView.setTextColor(getResources().getColor(R.color.error_text_color));
                mOkButton.setEnabled(false);
            }
            if(mTempRideDetails.mWheelchairs > mTempRideDetails.mVehicleType.wc) {
                wheelchairAmountTextView.setTextColor(getResources().getColor(R.color.error_text_color));
                mOkButton.setEnabled(false);
            }
        }
        passengerAmountTextView.setText(Integer.toString(mTempRideDetails.mPassengers));
        bagAmountTextView.setText(Integer.toString(mTempRideDetails.mBags));
        wheelchairAmountTextView.setText(Integer.toString(mTempRideDetails.mWheelchairs));

        // With no vehicle types from the provider, the info card is shown and the counters are set
        // to INVISIBLE, so they keep their space. Otherwise the card is GONE. Each branch only
        // swaps VISIBLE and INVISIBLE, so a counter layout that is GONE stays GONE.
        if(mApp.getProviderManager().getProviderCapacities().vehicleTypeWrappers.size()==0 )
        {
            vehicleInfoLayout.setVisibility(View.VISIBLE);
            if(passengersBagsLinearLayout.getVisibility()==View.VISIBLE)
                passengersBagsLinearLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            vehicleInfoLayout.setVisibility(View.GONE);
            if(passengersBagsLinearLayout.getVisibility()==View.INVISIBLE)
                passengersBagsLinearLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Everything is skipped when the fragment has no activity. In that case mApp, the views and
     * mTempRideDetails stay null.
     */
    public void initialize(Bundle savedInstance, View view)
    {
        if(getActivity()!=null)
        {
            mApp = (CyriDorAppBase)getActivity().getApplication();
            BookingManager bookingManager = mApp.getBookingManager();
            // The dialog edits a copy, so closing without OK leaves the BookingManager values
            // unchanged.
            mTempRideDetails = new TempRideDetails();
            mTempRideDetails.mVehicleType = bookingManager.getVehicleType();
            mTempRideDetails.mBags = bookingManager.getBags();
            mTempRideDetails.mPassengers = bookingManager.getPassengers();
            mTempRideDetails.mWheelchairs = bookingManager.getWheelchairs();
            mHandler =new Handler();
            vehicleTypeListFrameLayout = (FrameLayout)view.findViewById(R.id.vehicleTypeListFrameLayout);
            bagAmountTextView = (TextView)view.findViewById(R.id.bagAmountTextView);
            wheelchairAmountTextView = (TextView)view.findViewById(R.id.wheelchairAmountTextView);
            passengerAmountSeekBar = (SeekBar)view.findViewById(R.id.passengerAmountSeekBar);
            bagAmountSeekBar = (SeekBar)view.findViewById(R.id.bagAmountSeekBar);
            wheelchairAmountSeekBar = (SeekBar)view.findViewById(R.id.wheelchairAmountSeekBar);
            passengersBagsLinearLayout =(LinearLayout)view.findViewById(R.id.passengersBagsLinearLayout);
            passengerAmountTextView = (TextView)view.findViewById(R.id.passengerAmountTextView);
            vehicleTypeRecyclerView = (RecyclerView)view.findViewById(R.id.vehicleTypeRecyclerView);
            vehicleInfoLayout = (CardView) view.findViewById(R.id.dialog_booking_extra_info_layout);

            passengerAmountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are handled. The setProgress calls later in initialize leave
                    // the scratch values alone and do not start a refresh.
                    if(fromUser)
                    {
                        // the passenger bar starts at one passenger
                        int passengers = Math.round(progress)+1;
                        mTempRideDetails.mPassengers = passengers;
                        refresh();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            bagAmountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser)
                    {
                        // Bags map one to one with progress, so progress 0 means zero bags, unlike
                        // the passenger bar.
                        mTempRideDetails.mBags = Math.round(progress);
                        refresh();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            wheelchairAmountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser)
                    {
                        // Wheelchairs also map one to one with progress, starting at zero.
                        mTempRideDetails.mWheelchairs = Math.round(progress);
                        refresh();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            VehicleTypesRecyclerAdapter$VehicleTypeSelectionCallback vehicleCallback = new VehicleTypesRecyclerAdapter$VehicleTypeSelectionCallback() {
                @Override
                public void selectedVehicleType(ProviderManager$ProviderCapacities$ProviderCapSummary vehicleType) {

                    // A new selection replaces the vehicle, and refresh re-checks the current
                    // counts against its limits. The whole list is then redrawn, because the
                    // adapter holds this same mTempRideDetails object.
                    mTempRideDetails.mVehicleType = vehicleType;
                    refresh();
                    vehicleTypeListAdapter.notifyDataSetChanged();
                }
            };

            mLinearLayoutManager = new DynamicLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            vehicleTypeRecyclerView.setLayoutManager(mLinearLayoutManager);
            vehicleTypeRecyclerView.setItemAnimator(new FadeInAnimator());
            // The adapter gets the provider's vehicle type list and the shared scratch details, so
            // it sees selections made through vehicleCallback.
            vehicleTypeListAdapter = new VehicleTypesRecyclerAdapter(getActivity(), vehicleCallback, mApp.getProviderManager().getProviderCapacities().vehicleTypeWrappers, mTempRideDetails);

            vehicleTypeRecyclerView.setAdapter(vehicleTypeListAdapter);
            vehicleTypeListAdapter.notifyDataSetChanged();
            // The keys match those written by saveSavedInstance. The saved counts only set the two
            // text views; the scratch values and seek bars are not changed here.
            if(savedInstance!=null)
            {
                int bagAmount = savedInstance.getInt("bagAmount");
                int passengerAmount = savedInstance.getInt("passengerAmount");
                bagAmountTextView.setText(Integer.toString(bagAmount));
                passengerAmountTextView.setText(Integer.toString(passengerAmount));
            }

            mOkButton = (Button)view.findViewById(R.id.dialog_booking_extra_dialog);
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the only place where the scratch values are written back to the
                    // BookingManager, and all four are passed together.
                    mApp.getBookingManager().setExtras(mTempRideDetails.mVehicleType, mTempRideDetails.mPassengers, mTempRideDetails.mBags, mTempRideDetails.mWheelchairs);
                    BookingFlowExtraDialogFragment.this.dismiss();
                }
            });

            mCloseButton = (Button)view.findViewById(R.id.booking_flow_when_dialog_close);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without calling setExtras, so any edits are dropped.
                    BookingFlowExtraDialogFragment.this.dismiss();
                }
            });

            int maxPassenger = mApp.getProviderManager().getProviderCapacities().getMaximumPassengers();
            int maxBags = mApp.getProviderManager().getProviderCapacities().getMaximumBags();
            int maxWheelchairs = mApp.getProviderManager().getProviderCapacities().getMaximumWheelchairs();
            // The passenger bar holds one less than the maximum because of the +1 offset in its
            // listener. For example, a maximum of 8 gives progress 0 to 7, which maps to 1 to 8
            // passengers.
            passengerAmountSeekBar.setMax(maxPassenger-1);
            bagAmountSeekBar.setMax(maxBags);
            wheelchairAmountSeekBar.setMax(maxWheelchairs);


            int passengers = mTempRideDetails.mPassengers;
            int baggage = mTempRideDetails.mBags;
            int wheelchairs = mTempRideDetails.mWheelchairs;
            // Mirrors the offset. A stored count of 3 sets progress 2, and a count of 0 asks for
            // -1, which SeekBar clamps to 0.
            passengerAmountSeekBar.setProgress(passengers-1);
            bagAmountSeekBar.setProgress(baggage);
            wheelchairAmountSeekBar.setProgress(wheelchairs);
            // A final refresh is needed because the setProgress calls above pass fromUser false
            // and so never trigger one.
            refresh();
        }
    }



    @Override
    public void onDestroy() {


        super.onDestroy();
    }

    /**
     * Saves only bags and passengers, under the keys that initialize reads back. The wheelchair
     * count is not saved.
     */
    public Bundle saveSavedInstance()
    {
        Bundle savedInstance = new Bundle();
        savedInstance.putInt("bagAmount", mTempRideDetails.mBags);
        savedInstance.putInt("passengerAmount", mTempRideDetails.mPassengers);
        return savedInstance;
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own message: passengers
     * against seats, then bags against luggage, then the combined type check. It returns true only
     * when a vehicle is chosen, capacities are not loading and every check passes. Wheelchairs are
     * not tested here.
     */
    public boolean canContinue()
    {
        boolean canContinue = false;
        // The application context is used, and the placeholder text is always replaced before the
        // toast is shown.
        if(errorToast == null) errorToast= Toast.makeText(mApp, getResources().getString(R.string.Unknown), Toast.LENGTH_LONG);
        if(mTempRideDetails.mVehicleType!= null && !mApp.getProviderManager().getProviderCapacities().isLoading())
        {
            if(mTempRideDetails.mPassengers > mTempRideDetails.mVehicleType.seats)
            {
                errorToast.setText(getResources().getString(R.string.vehicle_type_error_invalid_passenger_amount));
                errorToast.show();
            }
            else if (mTempRideDetails.mBags > mTempRideDetails.mVehicleType.luggage)
            {
                errorToast.setText(getResources().getString(R.string.vehicle_type_error_invalid_bag_amount));
                errorToast.show();
            }
            else if(mTempRideDetails.mVehicleType!=null && mApp.getProviderManager().getProviderCapacities().allProviderCaps.size()>0 && !mApp.getProviderManager().getProviderCapacities().hasValidVehicleType(mTempRideDetails.mVehicleType.type, mTempRideDetails.mPassengers, mTempRideDetails.mBags))
            {
                errorToast.setText(getResources().getString(R.string.vehicle_type_error_invalid_bag_amount_for_passengers));
                errorToast.show();
            }
            else
            {
                canContinue = true;
            }
        }
        else
        {
            // This message covers both a missing vehicle and capacities that are still loading.
            errorToast.setText(getResources().getString(R.string.vehicle_type_error_no_vehicle_selected));
            errorToast.show();
        }
        return canContinue;
    }

    /**
     * Inner class holding the pending vehicle type and counts. It is only turned into real booking
     * data by the OK button.
     */
    public class TempRideDetails
    {
        public ProviderManager$ProviderCapacities$ProviderCapSummary mVehicleType;
        public int mBags;
        public int mPassengers;
        public int mWheelchairs;
    }
}
