/*
 * Lists the vehicle types a ride can use and reports taps to a callback. The constructor sorts the
 * given list in place, putting type 0 first and the rest by seats. Each bind fills in name, seats,
 * luggage and wheelchair count, and marks the row that matches the vehicle type in the ride
 * details. A tap only passes that row's summary to the callback; the adapter does not move the
 * mark itself, so a new choice shows only after rows are bound again.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.app.base.dialog.BookingFlowExtraDialogFragment.TempRideDetails;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VehicleTypesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;

	VehicleTypesRecyclerAdapter$VehicleTypeSelectionCallback mCallback;

	private ArrayList<VehicleTypesRecyclerAdapter$VehicleTypeWrapper> mVehicleTypeWrappers;

	/**
	 * Read on every bind to decide which row carries the mark.
	 */
	private TempRideDetails mTempRideDetails;

	private int mSelectedPosition;

	/**
	 * Places type 0 ahead of the others, then orders by seat count in ascending order: seats 4 and
	 * 7 give 4 - 7 = -3, so the 4-seat type comes first.
	 */
	private Comparator<VehicleTypesRecyclerAdapter$VehicleTypeWrapper> mVehicleTypeComparator = new Comparator<VehicleTypesRecyclerAdapter$VehicleTypeWrapper>() {
		@Override
		public int compare(VehicleTypesRecyclerAdapter$VehicleTypeWrapper lhs, VehicleTypesRecyclerAdapter$VehicleTypeWrapper rhs) {

			if (lhs.mSummary.type == 0) {
				return -1;
			}

			if (rhs.mSummary.type == 0) {
				return 1;
			}

			return lhs.mSummary.seats - rhs.mSummary.seats;
		}
	};

	public VehicleTypesRecyclerAdapter(Context context, VehicleTypesRecyclerAdapter$VehicleTypeSelectionCallback callback, ArrayList<VehicleTypesRecyclerAdapter$VehicleTypeWrapper> vehicleTypeWrappers, TempRideDetails tempRideDetails) {
		this.mContext = context;
		this.mCallback = callback;
		this.mVehicleTypeWrappers = vehicleTypeWrappers;
		// Sorts the caller's own list, not a copy, so the caller sees the new order too.
		Collections.sort(mVehicleTypeWrappers, mVehicleTypeComparator);
		this.mTempRideDetails = tempRideDetails;
		this.mSelectedPosition = 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_vehicle_type_list_item, parent, false);
		return new VehicleTypesRecyclerAdapter$ViewHolderVehicleType(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		VehicleTypesRecyclerAdapter$ViewHolderVehicleType viewHolderVehicleType = ((VehicleTypesRecyclerAdapter$ViewHolderVehicleType) holder);

		VehicleTypesRecyclerAdapter$VehicleTypeWrapper vehicleTypeWrapper = getItem(position);

		//Set all of the texts
		viewHolderVehicleType.mVehicleNameTextView.setText(vehicleTypeWrapper.mSummary.name);

		viewHolderVehicleType.mMaximumSeatsTextView.setText(Integer.toString(vehicleTypeWrapper.mSummary.seats));
		viewHolderVehicleType.mMaximumBagsTextView.setText(Integer.toString(vehicleTypeWrapper.mSummary.luggage));

		//Hide the wheelchair section if no wheelchairs are available
		if (vehicleTypeWrapper.mSummary.wc > 0) {
			viewHolderVehicleType.mWheelchairsSupportedTextView.setText(Integer.toString(vehicleTypeWrapper.mSummary.wc));
			viewHolderVehicleType.mWheelchairLinearLayout.setVisibility(View.VISIBLE);
			viewHolderVehicleType.mWheelchairsSupportedTextView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the section's space in the row's layout.
			viewHolderVehicleType.mWheelchairLinearLayout.setVisibility(View.INVISIBLE);
			viewHolderVehicleType.mWheelchairsSupportedTextView.setVisibility(View.INVISIBLE);
		}

		// A row is marked when its type equals the chosen vehicle type, or, if no type has been
		// chosen yet, when it is type 0. Both branches set the check, scale and alpha, because a
		// recycled holder keeps whatever the previous row left.
		if ((mTempRideDetails.mVehicleType != null && mTempRideDetails.mVehicleType.type == vehicleTypeWrapper.mSummary.type)
				|| (mTempRideDetails.mVehicleType == null && vehicleTypeWrapper.mSummary.type == 0)) {
			viewHolderVehicleType.mCheckLinearLayout.setVisibility(View.VISIBLE);
			viewHolderVehicleType.mFrameLayout.setScaleX(1.02f);
			viewHolderVehicleType.mFrameLayout.setScaleY(1.02f);
			// This alpha applies to the whole frame, 1.0 when chosen and 0.6 otherwise, while the
			// holder's animations work on the card's alpha.
			viewHolderVehicleType.mFrameLayout.setAlpha(1.0f);
		} else {
			viewHolderVehicleType.mCheckLinearLayout.setVisibility(View.INVISIBLE);
			viewHolderVehicleType.mFrameLayout.setScaleX(1.0f);
			viewHolderVehicleType.mFrameLayout.setScaleY(1.0f);
			viewHolderVehicleType.mFrameLayout.setAlpha(0.6f);
		}

		// Reads the item at the position captured when this row was bound.
		viewHolderVehicleType.mCardBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.selectedVehicleType(getItem(position).mSummary);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mVehicleTypeWrappers.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list.
	 */
	public VehicleTypesRecyclerAdapter$VehicleTypeWrapper getItem(int position) {
		return mVehicleTypeWrappers.get(position);
	}

	/**
	 * The hashcode of the collection of vehicle types is used as the id of every item.
	 */
	@Override
	public long getItemId(int position) {
		return mVehicleTypeWrappers.hashCode();
	}
}
