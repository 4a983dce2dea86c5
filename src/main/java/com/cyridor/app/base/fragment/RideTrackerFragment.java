/*
 * Shows one booked ride on a map with its route, the assigned vehicle, the distance and the
 * estimated pickup time, and lets the rider cancel, share the ride status or save favorites. The
 * job id comes from the arguments or from the shared active-job tracker; onStart points that
 * tracker at this job and onStop clears it, and vehicle updates are applied only while the tracker
 * targets this job. onResume subscribes to location, job, vehicle-info and active-job events and
 * then runs fullUpdate, which reloads the job from MyJobsTracker and refreshes timing, route,
 * vehicle marker and distance; onPause removes each of those subscriptions. Two inner animators
 * step the distance text and the vehicle marker between old and new values on Handler timers, and
 * a self-reposting runnable refreshes the countdown about once a second. Job state drives
 * navigation: a closed job replaces this screen with the receipt and rating fragment, and a
 * cancellation not started here shows a notice.
 */
package com.cyridor.app.base.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.cyridor.activity.util.RunnableAlertDialog;
import com.cyridor.app.activity.util.TextResUtils;
import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.activity.SignalActivity;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.activity.map.RoutePolyline;
import com.cyridor.app.base.dialog.BookingReceiptRateFragment;
import com.cyridor.app.base.dialog.SocialShareStatusDialog;
import com.cyridor.app.base.fragment.util.ActiveJobPane;
import com.cyridor.app.base.fragment.widget.ProfileGrid;
import com.cyridor.app.managers.ActiveJobTracker;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.app.managers.FavoritesManager;
import com.cyridor.app.managers.InterfaceManager;
import com.cyridor.app.managers.MyJobsTracker;
import com.cyridor.app.managers.VehicleInfoMap;
import com.cyridor.app.util.MapUtils;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.RideShareTicket;
import com.cyridor.devicetracker.datatypes.Route;
import com.cyridor.devicetracker.datatypes.VehicleLocation;
import com.cyridor.geo.DistanceFormatter;
import com.cyridor.geo.Geo;
import com.cyridor.geo.LocationTracker;
import com.cyridor.geo.RouteUpdater;
import com.cyridor.passenger.app.map.GoogleMap;
import com.cyridor.passenger.app.map.MapController;
import com.cyridor.passenger.app.map.StandardMarkers;
import com.cyridor.passenger.app.map.fragment.TouchableSupportMapFragment;
import com.cyridor.passenger.app.map.live.LiveSource;
import com.cyridor.social.Social;
import com.cyridor.social.SocialNetworkIdentifier;
import com.cyridor.social.a_SocialFragment;
import com.cyridor.social.event.SocialEvent;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;
import com.cyridor.util.UpdateSubscriber;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives job, vehicle-info, device-location and route-update callbacks as a listener; the job,
 * vehicle-info and location ones are registered in onResume and removed in onPause.
 */
public class RideTrackerFragment extends a_SocialFragment implements
        MyJobsTracker.JobTrackerListener,
        VehicleInfoMap.VehicleInfoListener,
        LocationTracker.Listener,
        RouteUpdater.RouteUpdateListener {
    // Parallax
    private LinearLayout mInfoLayout;

    /**
     * Callout holding distance and ETA; it slides in on creation and is visible only while the job
     * is open with state value 1 (see updateJob).
     */
    LinearLayout mTrackRideLayout;

    private ImageView mTransparentImageView;

    private View mCustomMapFragment;

    private FrameLayout mMapFrameLayout;

    ParallaxScrollView mScrollView;

    /**
     * Request code matched in onActivityResult; a result with this code carries a picked address
     * that becomes the new destination.
     */
    public static final int ACTIVITY_ENTER_ADDRESS = 1;

    public static final int ACTIVITY_CONFIRM = 2;

    /**
     * Application object that supplies every manager used here; assigned in onCreateView, which
     * runs before onStart and onResume read it.
     */
    CyriDorAppBase mApp;

    Button mPickupFavoriteButton;
    Button mDestinationFavoriteButton;

    /**
     * Confirmation helper; the cancel button passes mCancelJobRunnable to it as the action to run.
     */
    RunnableAlertDialog mRunnableAlert;

    private LinearLayout mDistanceTextLayout;
    TextView mDistanceText;

    private LinearLayout mTimeTextLayout;
    private TextView mTimeText;
    private ProgressBar mTimeProgressBar;

    // Track ride map
    MapController mapController;
    /**
     * Pickup, drop-off, vehicle and my-location markers on the map controller; a marker is moved
     * by calling setMarker again with the same type.
     */
    StandardMarkers standardMarkers;
    /**
     * Route line handed to the map controller; it stays null until the map reports
     * InitializedEvent, so refreshRoute does nothing before then.
     */
    RoutePolyline mRoutePolyline;
    /**
     * Set when a picked destination matches the current one in latitude or longitude; the
     * route-update callbacks read it to decide whether to show a toast, then clear it.
     */
    boolean mRequestingDestination;

    private CustomToolbar mCustomToolbar;

    private LiveSource mLiveSource;
    private Map<Long, String> mPassengerAvatars = new HashMap<Long, String>();
    // The progress dialog that shows up while the destination is being updated
    ProgressDialog mProgressDialog;

    // Animate the distance text and the vehicle marker
    private DistanceAnimator mDistanceAnimator = new DistanceAnimator();
    private MarkerAnimator mMarkerAnimator = new MarkerAnimator();
    /**
     * Point the vehicle distance is measured from: the device location, or the pickup when the
     * device is far from it; updateDistanceInfo shows nothing until both this and mVehicleLocation
     * are valid.
     */
    private Coords mReferenceLocation = new Coords();
    /**
     * Latest vehicle position from the active-job tracker; invalidated when no location is
     * reported or the tracker targets another job.
     */
    private Coords mVehicleLocation = new Coords();

    private UpdateSubscriber mJobTimesSubscriber = new UpdateSubscriber(30000);

    /**
     * Pane showing job and vehicle details; updateJob and onVehicleInfoEvent feed it data and then
     * call refresh.
     */
    private ActiveJobPane mActiveJobPane;

    /**
     * 0 means no id was given; onCreateView then falls back to the tracker's current target job
     * id.
     */
    long mJobId = 0L;
    /**
     * Reread from MyJobsTracker on every updateJob and null until a stamped job exists for mJobId;
     * most handlers skip their work while it is null.
     */
    ClientJob mJob = null;
    /**
     * Set on the first map MOVE touch; from then on refreshRoute no longer refits the camera to
     * the route, so the rider's panning is kept.
     */
    boolean cameraHasMoved = false;

    private ProfileGrid mProfileGrid;

    /**
     * Cleared while a finger is down on the info panel and restored on up, cancel or outside; the
     * transparent overlay reads it to decide whether the map gets the gesture.
     */
    boolean mAllowMapTouch = true;

    private LinearLayout mCompanionLayout;
    /**
     * From the bookingSuccess argument: the screen then locks the drawer, shows the logotype,
     * shows the success dialog and installs mBackButtonCatcher.
     */
    private boolean mBookingSuccess = false;

    /**
     * Builds the fragment for one job; bookingSuccess is absent from these arguments and so reads
     * back as false.
     */
    public static RideTrackerFragment newInstance(long jobId) {
        RideTrackerFragment fragment = new RideTrackerFragment();
        Bundle args = new Bundle();
        args.putLong("jobId", jobId);
        fragment.setArguments(args);
        return fragment;
    }

    public static RideTrackerFragment newInstance(long jobId, boolean bookingSuccess) {
        RideTrackerFragment fragment = new RideTrackerFragment();
        Bundle args = new Bundle();
        args.putLong("jobId", jobId);
        args.putBoolean("bookingSuccess", bookingSuccess);
        fragment.setArguments(args);
        return fragment;
    }

    private Button mCancelRideButton;
    private Button mShareStatusButton;
    private LinearLayout mShareFacebookButton;
    private LinearLayout mShareButtonsLinearLayout;

    /**
     * Wires views, the map and click handlers and starts the entry animations; job data itself is
     * loaded later by fullUpdate in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ridetracker, null);
        mApp = (CyriDorAppBase) getActivity().getApplicationContext();

        mRunnableAlert = new RunnableAlertDialog(getActivity());
        // The live source is the same ActiveJobTracker used for target-job bookkeeping; it
        // supplies vehicle and company info for the pane.
        mLiveSource = mApp.getBookerManager().getPendingTracker().getActiveJobTracker();

        mCustomToolbar = (CustomToolbar) getActivity().findViewById(R.id.toolbar);

        // Missing arguments leave mJobId at its initial 0 and mBookingSuccess false.
        if (getArguments() != null) {
            mJobId = getArguments().getLong("jobId");
            mBookingSuccess = getArguments().getBoolean("bookingSuccess");
        }
        // An id of 0, whether absent or passed explicitly, falls back to the tracker's current
        // target.
        if (mJobId == 0) {
            mJobId = mApp.getBookerManager().getPendingTracker().getActiveJobTracker().getTargetJobId();
        }
        mActiveJobPane = new ActiveJobPane();
        mActiveJobPane.init(getActivity(), view.findViewById(R.id.activeride_aride_pane), mApp);

        // Get the views ---
        mMapFrameLayout = view.findViewById(R.id.fragment_ridetracker_map_frame);
        mTrackRideLayout = view.findViewById(R.id.act_trackride_calloutinfo_layout);
        mCustomMapFragment = view.findViewById(R.id.fragment_map_search_fragment_map);

        mScrollView = view.findViewById(R.id.fragment_ridetracker_scrollview);

        // Slide in animation for the callout
        Animation anim = new TranslateAnimation(0, 0, -200, 0);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        // Slides the callout 200 pixels down into place over one second; fillAfter keeps it at the
        // end position.
        mTrackRideLayout.startAnimation(anim);

        // Parallax layouts
        mInfoLayout = view.findViewById(R.id.fragment_ridetracker_info_layout);
        mInfoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the panel cancels the callout's slide-in if it is still running.
                mTrackRideLayout.clearAnimation();
                mTrackRideLayout.setAnimation(null);

                // The map may only take touches while the info panel is not being touched
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        mAllowMapTouch = true;
                        break;
                    default:
                        mAllowMapTouch = false;
                }

                // Returning true consumes every event on the panel.
                return true;
            }
        });

        mTransparentImageView = view.findViewById(R.id.fragment_ridetracker_transparent_image);
        // Keep the scroll view from stealing touches meant for the map
        mTransparentImageView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // DOWN and MOVE ask the scroll view not to intercept when the map may take touches
                // and return false so the overlay does not consume them; UP lifts that request
                // and, like every other action, is consumed.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (mAllowMapTouch) {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (mAllowMapTouch) {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                    default:
                        return true;
                }

                return false;
            }

        });

        // The map fragment sits inside this fragment's layout, so it is looked up through the
        // child fragment manager.
        TouchableSupportMapFragment tmf = (TouchableSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map_search_fragment_map);
        GoogleMap map = new GoogleMap(this.getContext(), tmf);
        mapController = new MapController(map);
        // Route drawing waits for InitializedEvent, which creates the polyline and draws the
        // current job's route; touch MOVE events only latch cameraHasMoved.
        mapController.getSubject().subscribe(new DisposableObserver<MapController.Event>() {
            @Override
            public void onNext(@NonNull MapController.Event event) {
                if (event instanceof MapController.InitializedEvent) {
                    mRoutePolyline = new RoutePolyline(MapUtils.DEFAULT_ROUTE_COLOR);
                    mapController.setTargetPolyline(mRoutePolyline);
                    refreshRoute();
                } else if (event instanceof MapController.TouchEvent) {
                    MapController.TouchEvent touchEvent = (MapController.TouchEvent) event;
                    switch (touchEvent.getType()) {
                        case MOVE:
                            cameraHasMoved = true;
                            break;
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        standardMarkers = new StandardMarkers(getContext(), mapController);
        // The my-location marker starts at 0,0; onLocationChanged moves it once a job is loaded.
        standardMarkers.setMarker(StandardMarkers.MarkerType.MY_LOCATION, new Coords(0.0, 0.0));

        mPickupFavoriteButton = (Button) view.findViewById(R.id.pickupFavouriteButton);
        mDestinationFavoriteButton = (Button) view.findViewById(R.id.destinationFavouriteButton);
        // Favorite buttons stay disabled until updateJob sees a job with the matching endpoint.
        mPickupFavoriteButton.setEnabled(false);
        mDestinationFavoriteButton.setEnabled(false);


        // Cancel ride button
        mCancelRideButton = (Button) view.findViewById(R.id.trackRideCancelButton);
        mCancelRideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRunnableAlert.show(R.string.Cancel_ride, R.string.Are_you_sure_q, R.string.Yes, R.string.No, mCancelJobRunnable, null);
            }
        });

        mShareStatusButton = (Button) view.findViewById(R.id.shareStatusButton);
        mShareStatusButton.setOnClickListener(new View.OnClickListener() {
            private ProgressDialog progressDialog;

            @Override
            public void onClick(View view) {
                // Logged on every tap, even when no job is loaded and nothing else happens.
                Answers.getInstance().logCustom(new CustomEvent("TrackRide"));

                // Sharing needs a loaded job.
                if (mJob == null) {
                    return;
                }
                // Indeterminate, non-cancelable progress dialog kept in this listener's own field
                // until dismissDialog runs from either token callback.
                progressDialog = ProgressDialog.show(getActivity(), null, null, true, false);
                // Asks for a tracking link for this job and hands it to the system share chooser
                // as plain text; failure just closes the progress dialog.
                mApp.getBookerManager().getJobTrackerToken(mJob.mId, new BookerManager.GetJobTrackerTokenCallback() {
                    @Override
                    public void onGetToken(String url) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.Share_status)));
                        dismissDialog();
                    }

                    @Override
                    public void onGetTokenFailed() {
                        dismissDialog();
                    }
                });
            }

            // Clears the field, so a second call does nothing.
            final void dismissDialog() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        mShareButtonsLinearLayout = (LinearLayout) view.findViewById(R.id.shareButtonsLinearLayout);
        mShareFacebookButton = (LinearLayout) view.findViewById(R.id.fragment_track_ride_pane_fb_share);
        mShareFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialShareStatusDialog.newInstance(SocialNetworkIdentifier.FACEBOOK, mJobId).show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        // Distance text
        mDistanceText = view.findViewById(R.id.act_trackride_distance_text);
        // ETA text
        mTimeText = view.findViewById(R.id.act_trackride_time_text);
        // Progress bar for eta text
        mTimeProgressBar = (ProgressBar) view.findViewById(R.id.act_trackride_time_progress_bar);
        // Layout behind text
        mDistanceTextLayout = view.findViewById(R.id.fragment_ridetracker_distance_layout);
        // Layout behind text for eta
        mTimeTextLayout = view.findViewById(R.id.fragment_ridetracker_arrival_layout);

        view.findViewById(R.id.act_trackride_signal_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignalActivity.class);
                startActivity(intent);
            }
        });

        mScrollView.setSmoothScrollingEnabled(true);
        // Posted so it runs after layout: the view jumps to its bottom, then scrollY is animated
        // back to 0 over one second.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, mScrollView.getBottom());
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mScrollView, "scrollY", new int[]{mScrollView.getScrollY(), 0});
                objectAnimator.setDuration(1000);
                objectAnimator.start();
            }
        });

        // Map block animation
        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(1000);
        a.setFillAfter(true);
        // Fades the map in from fully transparent over one second, alongside the callout slide.
        mCustomMapFragment.startAnimation(a);


        // Only has an effect if mJob is already set; otherwise the camera is placed later by
        // refreshRoute.
        updateCameraToMatchRoute();
        if (mBookingSuccess){
            // hides the back
            mCustomToolbar.showLogotype();
            // After a fresh booking this catcher takes over back handling; onDestroy unregisters
            // it under the same flag.
            mApp.getInterfaceManager().registerBackButtonCatcher(mBackButtonCatcher);
            ((CyriDorBase) getActivity()).setDrawerLocked(true);
            showSuccessDialog();

        } else {
            // normal back
            mCustomToolbar.showHeader();
            mCustomToolbar.setHeader(R.string.Booked_ride);
        }

        mCompanionLayout = view.findViewById(R.id.companionLayout);
        mProfileGrid = view.findViewById(R.id.act_trackride_profile_grid);
        return view;
    }

    /**
     * Dialog with a custom layout, transparent window background and custom window animation; its
     * OK button only dismisses it.
     */
    private void showSuccessDialog () {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.booking_success_dialog);
        // Set dialog animation
        dialog.getWindow().getAttributes().windowAnimations = R.style.BookingSuccessDialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Get the ok button and add listener
        Button okButton = (Button) dialog.findViewById(R.id.dialog_booking_success_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Setup divider
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop the default dialog has a title divider; it is found by its system
            // resource name and made transparent.
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            divider.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        dialog.show();
    }

    /**
     * With a destination set (both coordinates non-zero) the camera fits every route point and
     * both endpoints; otherwise only the pickup marker is kept and the camera centers on it. A
     * destination with exactly one zero coordinate counts as unset. Nothing happens while mJob is
     * null.
     */
    public void updateCameraToMatchRoute() {
        if (mJob != null) {
            if ((mJob.mRoute.mTo.lat != 0.00f) && (mJob.mRoute.mTo.lon != 0.00f)) {
                MapUtils.MapBounds bounds = new MapUtils.MapBounds();
                Route route = mJob.mRoute;
                // mRoutePoints is a flat list of alternating latitude and longitude in millionths
                // of a degree; stepping x by 2 reads each pair and an odd trailing value is
                // ignored. Example: 45500000 and -73600000 give 45.5, -73.6.
                for (int x = 1; x < route.mRoutePoints.size(); x += 2) {
                    double lat = (double) route.mRoutePoints.get(x - 1) / 1000000.0;
                    double lon = (double) route.mRoutePoints.get(x) / 1000000.0;
                    bounds.expandToFit(lat, lon);
                }

                bounds.expandToFit(mJob.mRoute.mTo.lat, mJob.mRoute.mTo.lon);
                bounds.expandToFit(mJob.mRoute.mFrom.lat, mJob.mRoute.mFrom.lon);

                mapController.moveToBounds(bounds.southWestLat, bounds.southWestLon, bounds.northEastLat, bounds.northEastLon);

            } else {
                Route route = mJob.mRoute;
                // Coords takes longitude first, hence the lon, lat order.
                standardMarkers.setMarker(StandardMarkers.MarkerType.PICKUP, new Coords(route.mFrom.lon, route.mFrom.lat));
                standardMarkers.removeMarker(StandardMarkers.MarkerType.DROP_OFF);
                mapController.moveToCoords(new Coords(route.mFrom.lon, route.mFrom.lat));
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Points the shared tracker at this job while visible; updateVehicleLocation and
        // onActiveJobEvent compare that target with mJobId.
        mApp.getBookerManager().getPendingTracker().getActiveJobTracker().setTargetJobId(mJobId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the target while stopped; onStart sets it again.
        mApp.getBookerManager().getPendingTracker().getActiveJobTracker().setTargetJobId(0L);
    }

    /**
     * Latched once the job reaches closed state; updateJob then skips all job-specific work, so
     * the closing navigation runs once.
     */
    private boolean mClosedJob = false;
    /**
     * Replaced on every onResume; onPause disposes whichever instance is current.
     */
    private DisposableObserver<ActiveJobTracker.ActiveJobTrackerEvent> activeJobEventObserver = new DisposableObserver<ActiveJobTracker.ActiveJobTrackerEvent>() {
        @Override
        public void onNext(@NonNull ActiveJobTracker.ActiveJobTrackerEvent activeJobTrackerEvent) {
            onActiveJobEvent(activeJobTrackerEvent);
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Subscriptions are made first, then the current location and job state are applied
            // directly through onLocationChanged and fullUpdate.
            mApp.getLocationTracker().addListener(this);
            mApp.getBookerManager().getMyJobsTracker().getAssignedVehicleInfoMap().subscribe(this);
            // A disposed observer can't be reused, so subscribe a fresh one
            mApp.getBookerManager().getPendingTracker().getActiveJobTracker().getEventManager().getSubject().subscribe(
                    activeJobEventObserver = new DisposableObserver<ActiveJobTracker.ActiveJobTrackerEvent>() {
                        @Override
                        public void onNext(@NonNull ActiveJobTracker.ActiveJobTrackerEvent activeJobTrackerEvent) {
                            onActiveJobEvent(activeJobTrackerEvent);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            mApp.getBookerManager().getMyJobsTracker().subscribe(this);
            this.onLocationChanged(mApp.getLocationTracker().getLastKnownLocation());
            mApp.getBookerManager().getMyJobsTracker().addJobTimesSubscriber(mJobTimesSubscriber);
            fullUpdate();

            // Installed on each resume, replacing the previous listener.
            this.mPickupFavoriteButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // A tap before any job loads does nothing.
                    if (mJob != null && mJob.mRoute.mFrom != null) {
                        // Already a favorite: only a toast. Otherwise a Yes/No confirmation adds
                        // it.
                        if (mApp.getFavoritesManager().contains(new Coords(mJob.mRoute.mFrom)))
                            Toast.makeText(getActivity(),
                                    R.string.this_location_is_already_a_favorite,
                                    Toast.LENGTH_SHORT).show();
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getResources().getString(R.string.add_to_favorites_q));
                            builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // A duplicate is ignored; the star, server sync and toast
                                        // still follow as if it had been added.
                                        mApp.getFavoritesManager().addFavorite(getActivity(), mJob.mRoute.mFromText, mJob.mRoute.mFrom);
                                    } catch (FavoritesManager.DuplicateFavoriteException duplicate) {
                                    }
                                    mPickupFavoriteButton.setText(R.string.fa_star);
                                    // Syncs favorites to the server after the local add.
                                    mApp.getFavoritesManager().serverSetFavorites();
                                    Toast.makeText(getActivity(), R.string.added_to_favorites, Toast.LENGTH_SHORT).show();

                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            });

            // Same flow for the destination, with fixed OK and CANCEL labels and mTo compared
            // directly.
            this.mDestinationFavoriteButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    if (mJob != null && mJob.mRoute.mTo != null) {
                        if (mApp.getFavoritesManager().contains(mJob.mRoute.mTo))
                            Toast.makeText(getActivity(),
                                    R.string.this_location_is_already_a_favorite,
                                    Toast.LENGTH_SHORT).show();
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getResources().getString(R.string.add_to_favorites_q));
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        mApp.getFavoritesManager().addFavorite(getActivity(), mJob.mRoute.mToText, mJob.mRoute.mTo);
                                    } catch (FavoritesManager.DuplicateFavoriteException duplicate) {
                                    }
                                    mDestinationFavoriteButton.setText(R.string.fa_star);
                                    mApp.getFavoritesManager().serverSetFavorites();
                                    Toast.makeText(getActivity(), R.string.added_to_favorites, Toast.LENGTH_SHORT).show();

                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Used after a fresh booking: back pops the whole back stack, selects drawer item 2 and
     * unregisters this catcher so later presses take the normal path; returning true reports the
     * press as handled.
     */
    private InterfaceManager.BackButtonCatcher mBackButtonCatcher = new InterfaceManager.BackButtonCatcher() {
        @Override
        public boolean onCatchBackButton() {
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((CyriDorBase)getActivity()).selectDrawerItem(2);
            mApp.getInterfaceManager().unregisterBackButtonCatcher(this);
            return true;
        }
    };

    /**
     * Timing is reread first so the countdown uses the new estimate; both animators are then reset
     * so the next distance and marker values are shown directly instead of tweened.
     */
    public void fullUpdate() {
        updateJobTiming();
        // Removing before the direct run leaves a single repost chain of mTimeTextUpdater.
        mHandler.removeCallbacks(mTimeTextUpdater);
        mTimeTextUpdater.run();
        mDistanceAnimator.inactivate();
        mMarkerAnimator.inactivate();

        // updateJob sets mJob and, through onLocationChanged, the reference point that the next
        // two calls use.
        updateJob();
        updateVehicleLocation();
        updateDistanceInfo();
    }


    @Override
    public void onPause() {
        // Undoes each subscription made in onResume and stops the countdown loop.
        mApp.getLocationTracker().removeListener(this);
        mApp.getBookerManager().getMyJobsTracker().getAssignedVehicleInfoMap().unsubscribe(this);
        activeJobEventObserver.dispose();
        mApp.getBookerManager().getMyJobsTracker().unsubscribe(this);
        mApp.getBookerManager().getMyJobsTracker().removeJobTimesSubscriber(mJobTimesSubscriber);
        mHandler.removeCallbacks(mTimeTextUpdater);
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Matches the registration made in onCreateView under the same flag.
        if (mBookingSuccess) {
            mApp.getInterfaceManager().unregisterBackButtonCatcher(mBackButtonCatcher);
        }
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the polyline from the current job: decodes the route points, sets start and finish,
     * places pickup and drop-off markers for non-zero endpoints and hands the points to the map.
     * Runs only after map initialization and with a job loaded.
     */
    final void refreshRoute() {
        if ((mRoutePolyline != null) && (mJob != null)) {
            // Cleared first because the point list is refilled in full on each call.
            mRoutePolyline.getPoints().clear();
            Route route = mJob.mRoute;
            for (int x = 1; x < route.mRoutePoints.size(); x += 2) {
                double fromRaw = (double) (route.mRoutePoints.get(x-1)) / 1e6;
                double toRaw = (double) (route.mRoutePoints.get(x)) / 1e6;
                // Each pair is latitude then longitude in millionths; Coords takes longitude
                // first, so the second value comes first here.
                mRoutePolyline.getPoints().add(new Coords(toRaw,fromRaw));
            }
            mRoutePolyline.setStart(mJob.mRoute.mFrom);
            mRoutePolyline.setFinish(mJob.mRoute.mTo);
            // A zero coordinate means the endpoint is unset; an unset pickup leaves any existing
            // pickup marker as it was, while an unset destination removes the drop-off marker.
            if ((mJob.mRoute.mFrom.lat != 0.00f) && (mJob.mRoute.mFrom.lon != 0.00f)) {
                standardMarkers.setMarker(StandardMarkers.MarkerType.PICKUP, new Coords(mJob.mRoute.mFrom.lon, mJob.mRoute.mFrom.lat));
            }
            if ((mJob.mRoute.mTo.lat != 0.00f) && (mJob.mRoute.mTo.lon != 0.00f)) {
                standardMarkers.setMarker(StandardMarkers.MarkerType.DROP_OFF, new Coords(mJob.mRoute.mTo.lon, mJob.mRoute.mTo.lat));
            } else {
                standardMarkers.removeMarker(StandardMarkers.MarkerType.DROP_OFF);
            }
            mapController.setTargetPolylinePoints(mRoutePolyline.getPoints());
            // Once the rider has panned, the camera is left alone.
            if (!this.cameraHasMoved) {
                updateCameraToMatchRoute();
            }
        }
   }

    @Override
    public void onLocationChanged(Location loc) {
        // Ignored until a job is loaded, because the reference point depends on the pickup.
        if (mJob != null) {
            Coords myLoc = new Coords(loc.getLongitude(), loc.getLatitude());

            // If the device is far from the pickup, measure the distance
            // from the pickup location instead
            double distance = Geo.getDistance(mJob.mRoute.mFrom, myLoc);
            // Example: a device 3000 from the pickup measures the vehicle distance from the
            // pickup; at 400 it measures from the device itself.
            if (distance > 1000) {
                mReferenceLocation = new Coords(mJob.mRoute.mFrom);

            } else {
                mReferenceLocation = myLoc;
            }
            standardMarkers.setMarker(StandardMarkers.MarkerType.MY_LOCATION, new Coords(myLoc.lon, myLoc.lat));
            // Re-animates the vehicle distance from the new reference point.
            updateDistanceInfo();

        }
    }

    @Override
    public void onProviderChanged() {

    }

    /**
     * Keeps the previous estimate when the job is not in the tracker.
     */
    private void updateJobTiming() {
        MyJobsTracker.StampedJob sjob = mApp.getBookerManager().getMyJobsTracker().getStampedJob(mJobId);
        if (sjob != null) {
            mEstimatedPickupTime = sjob.mEstimatedWhen;
        }
    }

    /**
     * Handler bound to the thread that created the fragment; it drives mTimeTextUpdater.
     */
    Handler mHandler = new Handler();
    /**
     * Server-clock milliseconds of the estimated pickup; 0 means no estimate, which shows the
     * spinner.
     */
    private long mEstimatedPickupTime = 0;

    /**
     * Refreshes the countdown and reposts itself about once a second until removed in onPause or
     * fullUpdate.
     */
    private Runnable mTimeTextUpdater = new Runnable() {
        @Override
        public void run() {
            refreshTimeText();
            mHandler.postDelayed(this, 999);
        }
    };

    /**
     * Update time in minutes/seconds
     */
    final void refreshTimeText() {
        // Check if active.
        boolean active = mJob != null && mJob.mState.mState == 1;
        // Countdown and its background are hidden unless the job state value is 1.
        mTimeText.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        mTimeTextLayout.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        if (active) {
            // Time to wait in seconds
            int seconds = 0;
            if (mEstimatedPickupTime != 0) {
                // Milliseconds until the estimate by server time, cast to int, divided into whole
                // seconds and clamped at 0. Example: an estimate 125400 ms ahead gives 125
                // seconds.
                seconds = Math.max(((int) (mEstimatedPickupTime - ClientSessionManager.serverTimeMillis())) / 1000, 0);
            }
            if (seconds > 0) {
                mTimeText.setText("~" + TimeFormatter.digitalDurationToString(seconds));
                mTimeProgressBar.setVisibility(View.INVISIBLE);

            } else {
                // With no estimate, or once it has passed, the text is blank and the progress bar
                // shows instead.
                mTimeText.setText("");
                mTimeProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Show the distance to the vehicle
     */
    final void refreshDistanceText(float distance) {
        // Check if active.
        boolean active = mJob != null && mJob.mState.mState == 1;
        // Same visibility rule as refreshTimeText; called on every distance animation step.
        mDistanceText.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        mDistanceTextLayout.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        if (active) {
            mDistanceText.setText(DistanceFormatter.distanceToString(distance));
        }
    }

    /**
     * Last status string resource seen, starting at -1 so the first update counts as a change;
     * used to show the cancel notice only on a transition.
     */
    private int oldResId = -1;

    /**
     * Central job refresh: rereads the stamped job and, unless the job was closed, updates the
     * pane, buttons, markers and status-driven navigation. Callout visibility, map height, pane
     * refresh and route redraw run on every call.
     */
    private void updateJob() {
        // Cleared first, so a job no longer in MyJobsTracker leaves mJob null and hides the
        // callout.
        mJob = null;
        MyJobsTracker.StampedJob sjob = mApp.getBookerManager().getMyJobsTracker().getStampedJob(mJobId);
        if (sjob != null) {
            mJob = sjob.mJob;
        }
        boolean workingVehicle = false;
        if ((mJob != null) && (!mClosedJob)) {
            mActiveJobPane.updateJob(mJob);
            mActiveJobPane.setVehicleInfo(mLiveSource.getVehicleInfo(mJob.mCompanyId, mJob.mState.mAssignedVehicle), mLiveSource.getCompanyInfo(mJob.mCompanyId));
            // The callout shows only while the job is open and its state value is 1.
            workingVehicle = mJob.isOpen() && (mJob.mState.mState == 1);

            int origVisibility = mCancelRideButton.getVisibility();
            // Cancel is offered for open jobs with state value 0 or 1.
            if (mJob.isOpen() && (mJob.mState.mState == 0 || mJob.mState.mState == 1)) {
                mCancelRideButton.setVisibility(View.VISIBLE);

            } else {
                mCancelRideButton.setVisibility(View.GONE);
            }
            // The scroll view is redrawn only when the button's visibility actually changed.
            if (origVisibility != mCancelRideButton.getVisibility())	{
                mScrollView.postInvalidate();
            }
            // Recomputes the reference point now that the job, and so its pickup, may have
            // changed.
            onLocationChanged(mApp.getLocationTracker().getLastKnownLocation());
            // A job that is no longer open stops vehicle tracking: with the target at 0, later
            // vehicle updates take the not-target branch and remove the marker.
            if (!mJob.isOpen()) {
                mApp.getBookerManager().getPendingTracker().getActiveJobTracker().setTargetJobId(0);
                standardMarkers.removeMarker(StandardMarkers.MarkerType.VEHICLE_MARKER);
            }

            // Each favorite button is enabled once its endpoint exists and shows a filled or
            // outline star depending on whether that point is already a favorite.
            if (mJob.mRoute.mFrom != null) {
                mPickupFavoriteButton.setEnabled(true);
                if (mApp.getFavoritesManager().contains(mJob.mRoute.mFrom))
                    mPickupFavoriteButton.setText(R.string.fa_star);
                else
                    mPickupFavoriteButton.setText(R.string.fa_star_o);

            }

            if (mJob.mRoute.mTo != null) {
                mDestinationFavoriteButton.setEnabled(true);
                if (mApp.getFavoritesManager().contains(mJob.mRoute.mTo))
                    mDestinationFavoriteButton.setText(R.string.fa_star);
                else
                    mDestinationFavoriteButton.setText(R.string.fa_star_o);

            }

            int resId = TextResUtils.getExtendedJobStateToResId(mJob.mState);

            if (CyriDorAppSettings.socialSharingEnabled) {
                mShareFacebookButton.setVisibility(View.VISIBLE);
            } else {
                mShareFacebookButton.setVisibility(View.GONE);
            }
            // Canceled jobs, or no initialized social networks, hide the share row.
            if ((resId == R.string.job_status_canceled)||(!Social.hasInitializedSocialNetworks())) {
                mShareButtonsLinearLayout.setVisibility(View.INVISIBLE);
            }

            // Only on the transition into canceled, and only when the cancel did not come from
            // this screen (userCancel).
            if (oldResId != resId) {
                if (resId == R.string.job_status_canceled) {
                    if (!userCancel) {
                        showRideWasCanceledDialog();
                    }
                }
            }
            // Closed state: latch mClosedJob, clear the back stack, select drawer item 1 and show
            // the receipt and rating screen for this job.
            if (resId == R.string.job_status_closed) {
                mClosedJob = true;
                ((CyriDorBase) getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ((CyriDorBase) getActivity()).resetCurrentFragment();
                ((CyriDorBase) getActivity()).selectDrawerItem(1);
                BookingReceiptRateFragment frag = BookingReceiptRateFragment.newInstance(mJob.mId);
                ((CyriDorBase) getActivity()).addFragment(frag);
            }
            // Only show if multiple companions
            if (mJob.getExtra() != null && mJob.getExtra().getJsonClientInfos().length() > 1) {
                mCompanionLayout.setVisibility(View.VISIBLE);

            } else {
                mCompanionLayout.setVisibility(View.GONE);

            }
            // Recorded last so the next call can detect a status change.
            oldResId = resId;
        }
        mTrackRideLayout.setVisibility(workingVehicle ? View.VISIBLE : View.GONE);

        // Stretch the map to fill the space above the info panel
        if (mMapFrameLayout. getHeight() + mInfoLayout.getHeight() < getView().getHeight()) {
            // New height is the fragment view height minus the info panel height; example: 1800
            // and 700 give 1100.
            ViewGroup.LayoutParams lp2 = mMapFrameLayout.getLayoutParams();
            lp2.height = getView().getHeight() - mInfoLayout.getHeight();
        }
        mActiveJobPane.refresh();
        // The route is redrawn on every call; with mJob null, refreshRoute returns at once.
        refreshRoute();
    }

    /**
     * Reads the vehicle position only while the tracker targets this job, otherwise removes the
     * vehicle marker; an unassigned vehicle also removes it. Always ends by refreshing the
     * distance.
     */
    private void updateVehicleLocation() {
        boolean targetIsJob = mApp.getBookerManager().getPendingTracker().getActiveJobTracker().getTargetJobId() == mJobId;
        if (targetIsJob) {
            List<VehicleLocation> vlocs = mApp.getBookerManager().getPendingTracker().getActiveJobTracker().getVehicleLocations();
            if (!vlocs.isEmpty()) {
                // Only the first reported vehicle location is used.
                VehicleLocation vloc = vlocs.get(0);
                mVehicleLocation = vloc.mLocation.toCoords();
            } else {
                // No location: marking it invalid makes the marker animator and the distance
                // display stop.
                mVehicleLocation.invalidate();
            }
            updateMarkerPosition(new Coords(mVehicleLocation.lon, mVehicleLocation.lat));
        } else {
            // Invalidates the vehicle position only when a marker was present, which blanks the
            // distance on the next refresh.
            if (standardMarkers.hasMarker(StandardMarkers.MarkerType.VEHICLE_MARKER)) {
                standardMarkers.removeMarker(StandardMarkers.MarkerType.VEHICLE_MARKER);
                mVehicleLocation.invalidate();
            }
        }

        if (mJob != null && TextResUtils.getExtendedJobStateToResId(mJob.mState) == R.string.job_vehicle_unassigned) {
            standardMarkers.removeMarker(StandardMarkers.MarkerType.VEHICLE_MARKER);
        }

        updateDistanceInfo();
    }

    private void updateMarkerPosition(Coords loc) {
        // Validity is read from mVehicleLocation, from which loc was built.
        if (this.mVehicleLocation.isValid()) {
            mMarkerAnimator.animateTo(loc);
        } else {
            mMarkerAnimator.inactivate();
        }
    }

    /**
     * Set the distance between location of device and vehicle
     */
    public void updateDistanceInfo() {
        // Both points must be valid; otherwise the animator is reset and the distance text
        // cleared.
        if (mReferenceLocation.isValid() && mVehicleLocation.isValid()) {
            double distance = Geo.getDistance(mReferenceLocation, mVehicleLocation);
            mDistanceAnimator.animateTo((float) distance);
        } else {
            mDistanceAnimator.inactivate();
        }
    }

    /**
     * A vehicle locations update refreshes the vehicle marker; every other live event is ignored.
     */
    public void onLiveEvent(LiveSource.LiveSourceEvent event) {
        if (event == LiveSource.LiveSourceEvent.VEHICLES_LOCATIONS_UPDATE) {
            updateVehicleLocation();

        }
    }

    /**
     * Job updates apply only while the tracker targets this job; vehicle updates always go to
     * updateVehicleLocation, which makes the same target check itself.
     */
    public void onActiveJobEvent(ActiveJobTracker.ActiveJobTrackerEvent event) {
        boolean targetIsJob = mApp.getBookerManager().getPendingTracker().getActiveJobTracker().getTargetJobId() == mJobId;
        switch (event) {
            case JOB_UPDATED:
                if (targetIsJob)
                    updateJob();
                break;
            case VEHICLE_UPDATED:
                updateVehicleLocation();
                break;
        }
    }

    /**
     * Every jobs event runs fullUpdate; type 1 runs it again when the condition below holds, and
     * type 2 rereads the pickup estimate.
     */
    @Override
    public void onJobsEvent(int eventType, long jobId) {
        fullUpdate();
        switch (eventType) {
            case 1:
                // True for any non-zero job id, and for 0 only when mJobId is also 0.
                if (jobId != 0 || jobId == mJobId) {
                    fullUpdate();
                }
                break;
            case 2:
                updateJobTiming();
                break;
        }
    }

    /**
     * Type 1 refreshes the pane's vehicle and company info from the live source; other types are
     * ignored.
     */
    @Override
    public void onVehicleInfoEvent(int eventType, int companyId) {
        switch (eventType) {
            case 1:
                if (mJob != null) {
                    mActiveJobPane.setVehicleInfo(mLiveSource.getVehicleInfo(mJob.mCompanyId, mJob.mState.mAssignedVehicle), mLiveSource.getCompanyInfo(mJob.mCompanyId));
                }
                mActiveJobPane.refresh();
                break;
        }
    }

    /**
     * Runs when the rider confirms the cancellation; does nothing without a loaded job.
     */
    RunnableAlertDialog.AlertRunnable mCancelJobRunnable = new RunnableAlertDialog.AlertRunnable()
    {
        @Override
        public void run(Object data)
        {
            if (mJob != null) {
                mApp.getBookerManager().cancelJob(mJob.mId, mBookerResponseHandler);
                // Marks the cancel as the rider's, so the canceled state in updateJob does not
                // show the ride-was-canceled notice; cleared again if the cancel fails.
                userCancel = true;
                // Progress keyed cancelRide; both cancel callbacks hide it by that key.
                mApp.getInterfaceManager().showProgressDialog("cancelRide", getResources().getString(R.string.cancel), false , null, getResources().getString(R.string.icon_make_booking));
            }
        }
    };

    boolean userCancel = false;
    /**
     * Callbacks for cancel and route updates started here; the booking and join callbacks do
     * nothing beyond returning the fail status.
     */
    BookerManager.BookerResponseHandler mBookerResponseHandler = new BookerManager.BookerResponseHandler() {
        @Override
        public void onBookingSuccess(long jobId) {
        }

        @Override
        public int onBookingFail(int status) {
            return status;
        }

        @Override
        public void onCancelSuccess(long jobId) {
            Answers.getInstance().logCustom(new CustomEvent("JobCanceled")
                    .putCustomAttribute("Success", Boolean.toString(true))
                    );
            mApp.getInterfaceManager().hideProgressDialog("cancelRide");
            showCancelRideDialog();

            // Leaves the screen: goes back one level when the back stack has entries, otherwise
            // selects drawer item 2.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().onBackPressed();
            else
                ((CyriDorBase) getActivity()).selectDrawerItem(2);
        }

        @Override
        public void onCancelFail( int status) {
            Answers.getInstance().logCustom(new CustomEvent("JobCanceled")
                    .putCustomAttribute("Success", Boolean.toString(false))
            );
            // The cancel failed, so a later canceled state was not caused here and should show the
            // notice.
            userCancel = false;
            mApp.getInterfaceManager().hideProgressDialog("cancelRide");
        }

        // Both route callbacks dismiss the destination progress dialog if present; a toast appears
        // only when mRequestingDestination is set.
        @Override
        public void onRouteUpdateSuccess(long jobId) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (mRequestingDestination) {
                Toast.makeText(getActivity(), R.string.destination_has_been_set, Toast.LENGTH_SHORT).show();
                mRequestingDestination = false;
            }
        }

        @Override
        public void onRouteUpdateFail( int status) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (mRequestingDestination) {
                Toast.makeText(getActivity(), R.string.destination_couldnt_be_set, Toast.LENGTH_SHORT).show();
                mRequestingDestination = false;
            }
        }

        @Override
        public void onJoinJobSuccess(RideShareTicket ticket, ClientJob job) {

        }
    };

    // Dialog shown after the user canceled the ride
    final void showCancelRideDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.Ride_successfully_canceled));
        builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    // Dialog shown when the ride was canceled without the user asking for it
    private void showRideWasCanceledDialog() {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
        builder2.setTitle(R.string.your_ride_was_canceled);
        builder2.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder2.create();
        alert.show();
    }

    /**
     * Tweens the distance text from its current value to a new one in TOTAL_STEPS linear steps,
     * STEP_PERIOD ms apart, on its own Handler.
     */
    class DistanceAnimator {
        public static final int STEP_PERIOD = 70;
        /**
         * 42 steps of 70 ms make a tween of about 2.94 seconds.
         */
        public static final int TOTAL_STEPS = 42;

        boolean mActive;
        float mTargetDistance;
        float mStartDistance;
        float mCurDistance;

        int mStep;
        Handler mHandler = new Handler();

        DistanceAnimator() {
            mActive = false;
            mTargetDistance = 0f;
            mStartDistance = 0f;
            mCurDistance = 0f;
            mStep = 0;
        }

        public void animateTo(float newDistance) {

            // A mid-tween update starts from the value now shown, so the text does not jump; the
            // pending step is removed and the count restarts.
            if (mActive) {
                mStartDistance = mCurDistance;
                mTargetDistance = newDistance;
                mHandler.removeCallbacks(mTimerTask);
                mStep = 0;
                // The first step runs after one period rather than at once.
                mHandler.postDelayed(mTimerTask, STEP_PERIOD);
            } else {
                activate(newDistance);
            }
        }

        Runnable mTimerTask = new Runnable() {
            @Override
            public void run() {

                mStep++;
                // Linear interpolation with r from 1/42 to 42/42. Example: start 900, target 480,
                // step 21 gives r 0.5 and 690.
                float r = (float) mStep / (float) TOTAL_STEPS;
                mCurDistance = r * mTargetDistance + (1f - r) * mStartDistance;
                refreshDistanceText(mCurDistance);
                // Stops rescheduling after the last step.
                if (mStep < TOTAL_STEPS)
                    mHandler.postDelayed(mTimerTask, STEP_PERIOD);
            }
        };

        /**
         * Jumps straight to the value: start, current and target are equal, so the single direct
         * run shows exactly it and, with mStep past TOTAL_STEPS, posts nothing further.
         */
        public void activate(float newDistance) {
            mActive = true;
            mStartDistance = newDistance;
            mCurDistance = newDistance;
            mTargetDistance = newDistance;
            mStep = TOTAL_STEPS;
            mHandler.removeCallbacks(mTimerTask);
            mTimerTask.run();
        }

        /**
         * Marks the animator inactive and clears the text; the next animateTo then goes through
         * activate.
         */
        public void inactivate() {
            mActive = false;
            mDistanceText.setText("");
        }
    }

    /**
     * Same stepping scheme for the vehicle marker, moving it with setMarker on each step.
     */
    class MarkerAnimator {
        public static final int STEP_PERIOD = 20;
        /**
         * 42 steps of 20 ms make a move of about 0.84 seconds.
         */
        public static final int TOTAL_STEPS = 42;
        boolean mActive;
        Coords mStartPosition;
        Coords mCurPosition;
        Coords mTargetPosition;

        int mStep;
        Handler mHandler = new Handler();

        MarkerAnimator() {
            mActive = false;
            mStep = 0;
        }

        public void animateTo(Coords newPosition) {
            if (mActive) {
                // The new tween starts from the marker's current, possibly mid-way, position.
                mStartPosition = mCurPosition;
                mTargetPosition = newPosition;
                mHandler.removeCallbacks(mTimerTask);
                mStep = 0;
                mHandler.postDelayed(mTimerTask, STEP_PERIOD);
            } else {
                activate(newPosition);
            }
        }

        Runnable mTimerTask = new Runnable() {
            @Override
            public void run() {
                // An exception in a step is printed and ends that tween, since no further step is
                // posted.
                try {
                    mStep++;
                    float r = (float) mStep / (float) TOTAL_STEPS;
                    double latitude = r * mTargetPosition.lat + (1f - r) * mStartPosition.lat;
                    double longitude = r * mTargetPosition.lon + (1f - r) * mStartPosition.lon;

                    mCurPosition = new Coords(longitude, latitude);
                    standardMarkers.setMarker(StandardMarkers.MarkerType.VEHICLE_MARKER, new Coords(mCurPosition.lon, mCurPosition.lat));
                    if (mStep < TOTAL_STEPS)
                        mHandler.postDelayed(mTimerTask, STEP_PERIOD);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Places the marker directly at newPosition, as DistanceAnimator.activate does for the
         * text.
         */
        public void activate(Coords newPosition) {
            mActive = true;
            mStartPosition = newPosition;
            mCurPosition = newPosition;
            mTargetPosition = newPosition;
            mStep = TOTAL_STEPS;
            mHandler.removeCallbacks(mTimerTask);
            mTimerTask.run();
        }

        /**
         * Besides marking the animator inactive, clears the distance text; the marker itself stays
         * where it is.
         */
        public void inactivate() {
            mActive = false;
            mDistanceText.setText("");
        }
    }

    /**
     * Handles the address picker result by asking the rider to confirm it as the new destination.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_ENTER_ADDRESS: {
                if (resultCode == Activity.RESULT_OK) {
                    Address address = data.getParcelableExtra("address");
                    // Wraps the picked Address; the confirmation message shows its local text.
                    final AddressLocation location = new AddressLocation(address);
                    if (address != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.Are_you_sure_q));
                        builder.setMessage(getResources().getString(R.string.are_you_sure_set_destination) + "\n\n" + location.stringifyLocal());
                        builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                com.cyridor.datatypes.ridepoint.Location currentlySetLocation = mApp.getBookingManager().getRidePointTo().getLocation();

                                // A match with the current destination in latitude or longitude
                                // only sets mRequestingDestination; otherwise the new destination
                                // is stored and a progress dialog is shown, which the route-update
                                // callbacks dismiss.
                                if ((currentlySetLocation) != null && ((location.getGeoPoint().getCoords().lat == currentlySetLocation.getGeoPoint().getCoords().lat) ||
                                        (location.getGeoPoint().getCoords().lon == currentlySetLocation.getGeoPoint().getCoords().lon))) {
                                    mRequestingDestination = true;
                                } else {
                                    mApp.getBookingManager().setRidePointTo(location);
                                    // The guard keeps a second update from stacking another
                                    // dialog.
                                    if (mProgressDialog == null) {
                                        mProgressDialog = ProgressDialog.show(getActivity(), "",
                                                getResources().getString(R.string.updating_ppp), true, false);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                }
                break;
            }
        }
    }

    @Override
    public void onRouteUpdateEvent(int event) {
        switch (event) {
            case 3:
                if (mJob != null && mApp != null && mApp.getBookingManager() != null
                        && mApp.getBookingManager().getRouteUpdater() != null
                        && mApp.getBookingManager().getRouteUpdater().getRoute() != null) {
                }
                break;
        }
    }

    @Override
    public void onSocialEvent(SocialNetworkIdentifier identifier, SocialEvent event) {
        switch (event) {
            default:
                return;
        }
    }
}
