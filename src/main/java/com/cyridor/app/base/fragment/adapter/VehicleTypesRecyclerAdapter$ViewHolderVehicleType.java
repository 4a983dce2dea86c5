/*
 * Holds the views of one vehicle type row and animates it between a selected and an unselected
 * look. Over 500 ms, select grows the whole row to 102% around its centre, fades the card from 0.7
 * to full opacity and raises its elevation to 5. deselect runs the same steps in reverse, ending
 * at elevation 2. The isSelected flag turns each call into a no-op when the row already has that
 * look; because the flag starts false, deselect on a new holder does nothing.
 */
package com.cyridor.app.base.fragment.adapter;

import android.animation.ObjectAnimator;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.taxisaintjean.app.R;

public class VehicleTypesRecyclerAdapter$ViewHolderVehicleType extends RecyclerView.ViewHolder {

	protected FrameLayout mFrameLayout;

	protected CardView mCardBackground;
	protected LinearLayout mCheckLinearLayout;

	protected TextView mVehicleNameTextView;

	protected TextView mMaximumSeatsTextView;
	protected TextView mMaximumBagsTextView;

	protected LinearLayout mWheelchairLinearLayout;
	protected TextView mWheelchairsSupportedTextView;

	/**
	 * Records which look the last animation left; the adapter's bind sets scale and alpha directly
	 * and never changes this flag.
	 */
	private boolean isSelected = false;

	public VehicleTypesRecyclerAdapter$ViewHolderVehicleType(View itemView) {
		super(itemView);

		mFrameLayout = (FrameLayout) itemView.findViewById(R.id.view_vehicle_type_list_frame);
		mCardBackground = (CardView) itemView.findViewById(R.id.view_vehicle_type_list_item_cardview);
		mCheckLinearLayout = (LinearLayout) itemView.findViewById(R.id.view_vehicle_type_list_item_check_linear_layout);
		mVehicleNameTextView = (TextView) itemView.findViewById(R.id.view_vehicle_type_list_item_vehicle_name_text_view);
		mMaximumSeatsTextView = (TextView) itemView.findViewById(R.id.view_vehicle_type_list_item_maximum_seats_text_view);
		mMaximumBagsTextView = (TextView) itemView.findViewById(R.id.view_vehicle_type_list_item_maximum_bags_text_view);


		mWheelchairLinearLayout = (LinearLayout) itemView.findViewById(R.id.view_vehicle_type_list_item_wheelchair_linear_layout);
		mWheelchairsSupportedTextView = (TextView) itemView.findViewById(R.id.view_vehicle_type_list_item_maximum_wheelchairs_text_view);
	}

	public void select() {
		if (!isSelected) {
			// Stops any scale animation still running, or held by fillAfter, before the new one
			// starts.
			mFrameLayout.clearAnimation();
			// Sets the card's real alpha to the end value, because the alpha animation only
			// changes how the card is drawn.
			mCardBackground.setAlpha(1.0f);

			//ScaleAnimation for the entire layout
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.02f, 1.0f, 1.02f, mFrameLayout.getWidth()/2, mFrameLayout.getHeight()/2);
			scaleAnimation.setDuration(500);
			// fillAfter keeps the row at 102% after the run instead of letting it snap back to
			// normal size.
			scaleAnimation.setFillAfter(true);
			mFrameLayout.startAnimation(scaleAnimation);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 1.0f);
			alphaAnimation.setDuration(500);
			alphaAnimation.setFillAfter(true);
			mCardBackground.startAnimation(alphaAnimation);

			// ObjectAnimator drives the card's elevation through its setter, from the current
			// value to 5.
			ObjectAnimator animator = ObjectAnimator.ofFloat(mCardBackground, "cardElevation", 5);
			animator.setDuration(500);
			animator.start();

			isSelected = true;
		}
	}

	public void deselect() {
		if (isSelected) {
			mFrameLayout.clearAnimation();
			// As in select, the real alpha is set to the final 0.7 while the animation draws the
			// fade.
			mCardBackground.setAlpha(0.7f);

			//ScaleAnimation for the entire layout
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.02f, 1.0f, 1.02f, 1.0f, mFrameLayout.getWidth()/2, mFrameLayout.getHeight()/2);
			scaleAnimation.setDuration(500);
			scaleAnimation.setFillAfter(true);
			mFrameLayout.startAnimation(scaleAnimation);

			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.7f);
			alphaAnimation.setDuration(500);
			alphaAnimation.setFillAfter(true);
			mCardBackground.startAnimation(alphaAnimation);

			ObjectAnimator animator = ObjectAnimator.ofFloat(mCardBackground, "cardElevation", 2);
			animator.setDuration(500);
			animator.start();

			isSelected = false;
		}
	}
}
