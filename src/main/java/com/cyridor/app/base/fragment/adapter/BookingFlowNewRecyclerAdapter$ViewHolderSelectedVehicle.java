/*
 * Shows the vehicle chosen for the booking: its number, callsign, seat capacity and picture, plus
 * an optional driver avatar. Vehicle data comes from the tags JSON and fields of the selected
 * vehicle's vehicleInfo. The picture comes from a bitmap pack keyed by type and colour. The avatar
 * arrives in two asynchronous steps: an avatar request through the booker manager, then an
 * ImageLoader load. The driver frame becomes visible only when the loaded image's animation
 * starts. With no selected vehicle, bind changes no view.
 */
package com.cyridor.app.base.fragment.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.app.managers.BookerManager;
import com.cyridor.live.LiveImageSource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.app.managers.BookerManager.DriverResponseHandler;
import com.cyridor.app.managers.VehicleInfoMap;
import com.cyridor.app.util.ViewAnimators;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.live.LiveImageSource.BitmapPack;
import com.cyridor.passenger.app.map.live.VehicleItem;
import com.cyridor.taxisaintjean.app.R;

import org.json.JSONObject;

public class BookingFlowNewRecyclerAdapter$ViewHolderSelectedVehicle extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard {

    final BookingFlowNewRecyclerAdapter adapter;

    private TextView vehicleIdTextView;
    private TextView callSignTextView;
    private TextView capacityTextView;

    private ImageView vehicleImageView;

    /**
     * Package-private and used inside the avatar callbacks, which run after bind has returned.
     */
    ImageView driverImageView;
    FrameLayout driverFrameLayout;

    public BookingFlowNewRecyclerAdapter$ViewHolderSelectedVehicle(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        vehicleIdTextView = (TextView) view.findViewById(R.id.booking_flow_card_selected_vehicle_text_view_vehicle_id);
        callSignTextView = (TextView) view.findViewById(R.id.booking_flow_card_selected_vehicle_text_view_callsign);
        capacityTextView = (TextView) view.findViewById(R.id.booking_flow_card_selected_vehicle_text_view_capacity);

        vehicleImageView = (ImageView) view.findViewById(R.id.booking_flow_card_selected_vehicle_image_view_vehicle);

        driverImageView = (ImageView) view.findViewById(R.id.booking_flow_card_selected_vehicle_image_view_driver);
        driverFrameLayout = (FrameLayout) view.findViewById(R.id.booking_flow_card_selected_vehicle_frame_layout_driver);

    }

    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {
        // Update view's content
        VehicleItem vehicleItem = adapter.mApp.getBookingManager().getSelectedVehicle();
        String capacity = null;
        String callsign = null;
        String vehicleId = null;

        if(vehicleItem != null) {

            JSONObject tags = vehicleItem.vehicleInfo.mTags;

            // optInt returns 0 for a missing or non-numeric capacity tag.
            int capacityValue = tags.optInt("capacity");
            String vehicleType = tags.optString("type");
            String vehicleColor = tags.optString("color");
            VehicleInfoMap.getCompanyName(vehicleItem.vehicleInfo, null, adapter.mApp.getLiveManager().getCompanyInfo(vehicleItem.vehicleInfo.mCompanyId));

            // The vehicle number is shown with a leading hash, e.g. mNum 42 gives "#42".
            vehicleId = "#" + vehicleItem.vehicleInfo.mNum;
            callsign = vehicleItem.vehicleInfo.mCallsign;

            // Only a positive capacity is shown; zero or below leaves capacity null and hides the
            // line.
            if (capacityValue > 0) {
                capacity = Integer.toString(capacityValue);
            }

            if (capacity != null) {
                // The seat text joins the Has_seats_for string, the number and the people string
                // with single spaces.
                String text = adapter.mApp.getString(R.string.Has_seats_for) + " " + capacity + " "+ adapter.mApp.getString(R.string.people);
                capacityTextView.setText(text);
            } else {
                capacityTextView.setVisibility(View.GONE);
            }

            if (vehicleType != null && vehicleColor != null) {
                // The bitmap pack is looked up by the type and colour tags, and its mFull bitmap
                // is the one displayed.
                LiveImageSource.BitmapPack bp = adapter.mApp.getLiveManager().getImageSource().getBitmapPack(vehicleType, vehicleColor);
                vehicleImageView.setImageBitmap(bp.mFull);
            }

            vehicleIdTextView.setText(vehicleId);

            // A null callsign hides the callsign line.
            if (callsign != null) {
                callSignTextView.setText(callsign);
            } else {
                callSignTextView.setVisibility(View.GONE);
            }

            if(CyriDorAppSettings.driverPicturesEnabled) {

                // Hide the frame layout first
                driverFrameLayout.setVisibility(View.INVISIBLE);

                // The frame was hidden just above and stays hidden on a driver or avatar failure.
                // It only shows once an image has loaded and its animation starts.
                adapter.mApp.getBookerManager().getDriverAvatar(vehicleItem.vehicleInfo.mUid, new BookerManager.DriverResponseHandler() {
                    @Override
                    public void onGetDriverSuccess(PubDriverInfo pubDriverInfo) {

                    }

                    @Override
                    public void onGetDriverFail(int errorCode) {
                        driverFrameLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onGetDriverAvatarSuccess(String avatar) {

                        if(avatar != null && avatar.length() > 0) {
                            // The avatar value is appended to driverAvatarBaseURL to form the
                            // image address. A null or empty avatar skips the load and leaves the
                            // frame hidden.
                            String path = CyriDorAppSettings.driverAvatarBaseURL + avatar;
                            // Display options come from the interface manager. Only the completion
                            // callback acts, so a failed or cancelled load keeps the frame hidden.
                            ImageLoader.getInstance().displayImage(path, driverImageView,adapter.mApp.getInterfaceManager().getDisplayImageOptions() ,new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    // The animator is built for driverFrameLayout with 0.9f and
                                    // 1.0f, eased by a decelerate interpolator, and runs for 500
                                    // ms after a 100 ms delay.
                                    ValueAnimator scaleDriverAvatar = ViewAnimators.getDriverPictureAnimator(driverFrameLayout, 0.9f, 1.0f);
                                    scaleDriverAvatar.setInterpolator(new DecelerateInterpolator());
                                    scaleDriverAvatar.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // The frame turns visible when the animation starts,
                                            // after the start delay, so it never shows before the
                                            // image is ready.
                                            driverFrameLayout.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {


                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    scaleDriverAvatar.setDuration(500);
                                    scaleDriverAvatar.setStartDelay(100);
                                    scaleDriverAvatar.start();
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onGetDriverAvatarFail(int errorCode) {

                        driverFrameLayout.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                // With driver pictures disabled, the frame is hidden and no avatar request is
                // made.
                driverFrameLayout.setVisibility(View.INVISIBLE);
            }


        }
    }
}
