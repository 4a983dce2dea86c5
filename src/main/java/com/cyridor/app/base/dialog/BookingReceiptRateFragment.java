/*
 * Shows the receipt and rating screen for one finished job, found by the job id passed to
 * newInstance. The job is looked up in the jobs tracker, and init then starts four background
 * requests: the rating, the driver, the fare receipt and a map. Each reply stores its data, moves
 * one of four status enums off LOADING and calls refresh, which redraws price, date, rating stars,
 * driver and trip stats from the shared fields. Once every request has settled,
 * hasLoadingCompleted lets refresh fade out the loading cover. The route is drawn only after both
 * the map and the receipt have arrived, whichever comes second.
 */
package com.cyridor.app.base.dialog;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyridor.app.adapter.ReceiptRecyclerAdapter;
import com.cyridor.app.adapter.WrappingLinearLayoutManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.app.managers.MyJobsTracker;
import com.cyridor.app.managers.MyJobsTracker.StampedJob;
import com.cyridor.app.util.MapUtils;
import com.cyridor.app.util.MapUtils.MapBounds;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.core.track.RouteSegmentUtils;
import com.cyridor.core.track.RouteSegmentUtils.RouteSegmentPart;
import com.cyridor.devicetracker.tariff.RideFare;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.JobRating;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.geo.DistanceFormatter;
import com.cyridor.passenger.app.map.marker.GoogleMapMarker;
import com.cyridor.passenger.app.map.marker.MapMarker;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;
import com.cyridor.util.TimeFormatter;
import com.cyridor.web.JSONResponseListener;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookingReceiptRateFragment extends Fragment{

    /**
     * Passed where the booking manager expects an order id; this screen identifies the job only by
     * its job id.
     */
    private static final long UNUSED_ORDER_ID = 0;

    private FrameLayout           frameLayout;
    View                          mLoadingView;
    private ProgressBar           mLoadingProgressBar;
    ParallaxScrollView            mScrollView;
    private TextView mLoadRatingFailedTextView;
    private LinearLayout mRatingLinearLayout;

    private View mTotalPriceView;
    private TextView mTotalPriceTextView;
    private TextView mTotalPriceCurrencyTextView;

    private View mReceiptView;
    private RecyclerView          mReceiptRecyclerView;
    ReceiptRecyclerAdapter mReceiptRecyclerAdapter;
    private WrappingLinearLayoutManager mLinearLayoutManager;

    private View                  mDriverView;
    ImageView                     mDriverPictureImageView;
    private TextView              mDriverNameTextView;
    /**
     * Set once the avatar download has been started, so later refresh calls do not start it again.
     */
    private boolean               mLoadedDriverPicture;

    private TextView              mYouRatedTextView;
    private TextView              mPleaseRateTextView;

    private Button                mEmailReceiptButton;
    private Button                mOKButton;
    ImageView                    mStarButton0;
    ImageView                    mStarButton1;
    ImageView                    mStarButton2;
    ImageView                    mStarButton3;
    ImageView                    mStarButton4;
    EditText                      mCommentEditText;
    private TextView              mDateTextView;

    private Handler                 mHandler;

    CyriDorAppBase mApp;

    ClientJob                     mJob;
    PubDriverInfo                    mPubDriverInfo;
    JobRating mJobRating;
    FareReceipt mFareReceipt;
    /**
     * Avatar hash from the driver request; it is appended to the configured avatar base URL to
     * build the picture URL.
     */
    String                        mAvatarHash;

    /**
     * True when the server already holds a rating for this job. The stars then stay locked and the
     * OK button does not submit again.
     */
    boolean mRatingSet;
    /**
     * Number of stars shown as selected, from 0 (none) to 5. It comes from a star tap or from the
     * stored rating divided by 20.
     */
    int mSelectedStar = 0;

    private long jobId;

    CardView mCommentCardView;
    private SimpleDateFormat mSimpleDateFormat;

    private View              mUneditableCommentView;
    private TextView mUneditableCommentTextView;
    private RatingStatus mRatingStatus = RatingStatus.LOADING;
    private DriverStatus mDriverStatus = DriverStatus.LOADING;
    private DriverImageStatus mDriverImageStatus = DriverImageStatus.LOADING;
    private ReceiptDataStatus mReceiptDataStatus = ReceiptDataStatus.LOADING;
    /**
     * Set on the first touch of the scroll view so the automatic scroll back to the top does not
     * fight the user.
     */
    boolean mHasTouched;
    ObjectAnimator mScrollAnimator;
    /**
     * Guards the loading-cover fade so it starts only once, even though refresh runs many times
     * after loading completes.
     */
    private boolean mHidingLoadingScreen;
    /**
     * Set in onMapReady and null until then. refreshRoute gives up while it is null.
     */
    GoogleMap googleMap;

    private View routeLayout;
    private TextView pickUpText;
    private TextView destinationText;
    private View distanceLayout;
    private View durationLayout;
    private TextView durationText;
    private TextView distanceText;
    private View destinationLayout;

    /**
     * Each of the four status enums follows one request. LOADING is the start value, and FAIL or
     * SUCCESS is set when its callback runs. hasLoadingCompleted reads all four.
     */
    public enum RatingStatus {
        LOADING,
        FAIL,
        SUCCESS
    }

    public enum DriverStatus {
        LOADING,
        FAIL,
        SUCCESS
    }

    public enum DriverImageStatus {
        LOADING,
        FAIL,
        SUCCESS
    }

    public enum ReceiptDataStatus {
        LOADING,
        FAIL,
        SUCCESS
    }

    public BookingReceiptRateFragment() {

    }

    /**
     * Each status setter calls refresh only when the value really changes, so repeated callbacks
     * with the same result do not redraw the screen again.
     */
    public void setRatingStatus(@NonNull RatingStatus status) {
        if (mRatingStatus != status) {
            mRatingStatus = status;
            refresh();
        }
    }
    
    public void setDriverStatus(@NonNull DriverStatus status) {
        if (mDriverStatus != status) {
            mDriverStatus = status;
            refresh();
        }
    }
    
    public void setDriverImageStatus(@NonNull DriverImageStatus status) {
        if (mDriverImageStatus != status) {
            mDriverImageStatus = status;
            refresh();
        }
    }
    
    public void setReceiptDataStatus(@NonNull ReceiptDataStatus status) {
        if (mReceiptDataStatus != status) {
            mReceiptDataStatus = status;
            refresh();
        }
    }

    /**
     * The job id travels in the fragment arguments under "jobId", which the framework keeps when
     * it recreates the fragment. onCreate reads it back.
     */
    public static BookingReceiptRateFragment newInstance(long jobId) {
        BookingReceiptRateFragment f = new BookingReceiptRateFragment();

        Bundle args = new Bundle();
        args.putLong("jobId", jobId);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the thread running onCreate, the main thread. setFareReceipt posts through it
        // so receipt callbacks touch views only on that thread.
        mHandler = new Handler();

        jobId = getArguments().getLong("jobId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The application is cast to CyriDorAppBase to reach the booking manager, which provides
        // every request this screen makes.
        mApp = (CyriDorAppBase)getActivity().getApplication();

        View v = inflater.inflate(R.layout.fragment_booking_receipt_rate, null);

        fetchViews(v);
        // init needs the views from fetchViews, because it installs listeners on them and calls
        // refresh at the end.
        init();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on each resume so the date, price and stars match the current fields after the
        // screen comes back.
        refresh();
    }

    protected void fetchViews(@NonNull View v) {
        mLoadingView            = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_loading);
        mLoadingProgressBar     = (ProgressBar)v.findViewById(R.id.alert_dialog_booking_receipt_rate_progress_bar_loading);
        mScrollView        = (ParallaxScrollView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_parallax_scroll_view);
        mLoadRatingFailedTextView   = (TextView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_load_rate_failed);
        mRatingLinearLayout = (LinearLayout)v.findViewById(R.id.alert_dialog_booking_receipt_rate_linear_layout_rating);
        mYouRatedTextView           = (TextView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_you_rated);
        mPleaseRateTextView         = (TextView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_please_rate);
        mDateTextView               = (TextView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_date);
        mDriverView             = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_driver);
        mDriverPictureImageView = (ImageView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_image_view_driver_picture);
        mDriverNameTextView = (TextView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_driver_name);
        mTotalPriceTextView = (TextView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_total_price);
        mTotalPriceCurrencyTextView = (TextView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_total_price_currency);
        mStarButton0 = (ImageView) v.findViewById(R.id.starButton0);
        mStarButton1 = (ImageView) v.findViewById(R.id.starButton1);
        mStarButton2 = (ImageView) v.findViewById(R.id.starButton2);
        mStarButton3 = (ImageView) v.findViewById(R.id.starButton3);
        mStarButton4 = (ImageView) v.findViewById(R.id.starButton4);
        mCommentEditText            = (EditText) v.findViewById(R.id.alert_dialog_booking_receipt_rate_edittext_comment);
        mEmailReceiptButton         = (Button)v.findViewById(R.id.alert_dialog_booking_receipt_rate_button_email_receipt);
        mOKButton                   = (Button)v.findViewById(R.id.alert_dialog_booking_receipt_rate_button_back);
        mCommentCardView = (CardView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_cardview_comment);
        mUneditableCommentView = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_uneditable_comment);
        mUneditableCommentTextView = (TextView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_textview_uneditable_comment);
        mTotalPriceView = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_total_price);
        mReceiptView = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_receipt);
        mReceiptRecyclerView        = (RecyclerView)v.findViewById(R.id.alert_dialog_booking_receipt_rate_recycler_view_receipt);
        routeLayout = v.findViewById(R.id.routeLayout);
        frameLayout = (FrameLayout) v.findViewById(R.id.map_fragment_container);
        pickUpText = (TextView) v.findViewById(R.id.pickUpText);
        destinationText = (TextView) v.findViewById(R.id.destinationText);
        durationText = (TextView) v.findViewById(R.id.durationText);
        distanceText = (TextView) v.findViewById(R.id.distanceText);
        durationLayout = v.findViewById(R.id.durationLayout);
        distanceLayout = v.findViewById(R.id.distanceLayout);
        destinationLayout = v.findViewById(R.id.destinationLayout);
    }

    /**
     * Wires all listeners and starts the rating, driver, receipt and map requests. If the tracker
     * no longer holds the job, the screen backs out before any request is made, so refresh and the
     * callbacks never see a null job.
     */
    protected void init() {
        if (mJob == null) {
            MyJobsTracker tracker = mApp.getBookerManager().getMyJobsTracker();
            StampedJob stamped = tracker.getStampedJob(jobId);
            mJob = stamped != null ? stamped.mJob : null;
        }
        if (mJob == null) {
            // With no job there is nothing to show, so this leaves the screen. The return skips
            // every step below, which all read mJob.mId.
            getActivity().onBackPressed();
            return;
        }

        mScrollView.setSmoothScrollingEnabled(true);
        // Posted so the scroll happens after layout. The view starts 200 pixels down and is
        // animated back to the top once loading finishes.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 200);
            }
        });
        // Any touch cancels a running scroll-to-top animation. Returning false lets the scroll
        // view still handle the touch itself.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHasTouched = true;
                if (mScrollAnimator != null) {
                    mScrollAnimator.cancel();
                }
                mScrollView.postInvalidate();
                return false;
            }
        });

        mEmailReceiptButton.setOnClickListener(new View.OnClickListener() {
            ProgressDialog progressDialog;

            @Override
            public void onClick(View v) {
                // The dialog is indeterminate and cannot be cancelled, so the user waits until one
                // of the two callbacks dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.Sending_email), true, false);
                mApp.getBookerManager().postRequestEmailReceipt(mJob.mId, UNUSED_ORDER_ID, new JSONResponseListener() {
                    
                    @Override
                    public void handleSuccess(String tag, Object listenerData, JSONObject response) {
                        Toast.makeText(getActivity(), R.string.Email_sent, Toast.LENGTH_SHORT).show();
                        dismissDialog();
                        Answers.getInstance().logCustom(new CustomEvent("EmailReceipt")
                                .putCustomAttribute("Success", Boolean.toString(true)));
                    }
                    
                    @Override
                    public int handleFailure(String tag, Object listenerData, int errorCode) {
                        Toast.makeText(getActivity(), R.string.Could_not_send_email, Toast.LENGTH_SHORT).show();
                        dismissDialog();
                        Answers.getInstance().logCustom(new CustomEvent("EmailReceipt")
                                .putCustomAttribute("Success", Boolean.toString(false)));
                        return 0;
                    }
                });
            }

            // Clearing the field after dismissing makes a second call do nothing, so both
            // callbacks can call this safely.
            final void dismissDialog() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                // A rating is sent only when the user picked at least one star and no rating
                // existed before. Stars are scaled by 20, so 4 stars are sent as 80 on a 0 to 100
                // scale. The screen closes at once without waiting for the reply, which is only
                // logged.
                if (mSelectedStar != 0 && !mRatingSet)
                {
                    mApp.getBookerManager().setRating(mJob.mId, mSelectedStar * 20, mCommentEditText.getText().toString(), new BookerManager.RatingResponseHandler()
                    {
                        @Override
                        public void onSetRatingSuccess(long jobId)
                        {
                            Answers.getInstance().logCustom(new CustomEvent("SubmittedDriverReview")
                                    .putCustomAttribute("Success", Boolean.toString(true)));
                        }

                        @Override
                        public void onSetRatingFail(int errorCode)
                        {
                            Answers.getInstance().logCustom(new CustomEvent("SubmittedDriverReview")
                                    .putCustomAttribute("Success", Boolean.toString(false)));
                        }

                        @Override
                        public void onGetRatingSuccess(JobRating rating) { }

                        @Override
                        public void onGetRatingFail(int errorCode) {
                        }
                    });
                    getActivity().onBackPressed();
                }
                else {
                    getActivity().onBackPressed();
                }
            }
        });

        // Reads any stored rating. A stored value of 80 gives 80 / 20 = 4 stars and locks the
        // rating. A value below 20, such as 10, gives 0 stars, so the user may still rate.
        mApp.getBookerManager().getRating(mJob.mId, new BookerManager.RatingResponseHandler() {

            @Override
            public void onSetRatingSuccess(long orderId) {}

            @Override
            public void onSetRatingFail(int errorCode) {}

            @Override
            public void onGetRatingSuccess(JobRating rating) {
                if (rating != null) {
                    mJobRating = rating;
                    mSelectedStar = mJobRating.rating / 20;
                    if (mSelectedStar > 0) {
                        mRatingSet = true;
                    }
                }
                // Star taps are enabled only when no rating is locked. A rated job keeps its stars
                // read-only because no click listener is ever attached.
                if (!mRatingSet) {
                    mStarButton0.setOnClickListener(mStarClickListener);
                    mStarButton1.setOnClickListener(mStarClickListener);
                    mStarButton2.setOnClickListener(mStarClickListener);
                    mStarButton3.setOnClickListener(mStarClickListener);
                    mStarButton4.setOnClickListener(mStarClickListener);
                }
                setRatingStatus(RatingStatus.SUCCESS);
            }

            @Override
            public void onGetRatingFail(int errorCode) {
                setRatingStatus(RatingStatus.FAIL);
            }
        });
        
        // Fetches the driver and then the avatar through the same handler, so the avatar callbacks
        // arrive here too. A null driver still counts as SUCCESS. refresh then hides the driver
        // view.
        mApp.getBookerManager().getDriver(mJob.mId, new BookerManager.DriverResponseHandler() {
            
            @Override
            public void onGetDriverSuccess(PubDriverInfo driverInfo) {
                mPubDriverInfo = driverInfo;
                if (mPubDriverInfo != null) {
                    mApp.getBookerManager().getDriverAvatar((int)mPubDriverInfo.mId, this);
                }

                setDriverStatus(DriverStatus.SUCCESS);
            }
            
            @Override
            public void onGetDriverFail(int errorCode) {
                setDriverStatus(DriverStatus.FAIL);
            }
            
            @Override
            public void onGetDriverAvatarSuccess(String hash) {
                mAvatarHash = hash;
                // A missing or empty hash means there is no picture to load, so the image status
                // becomes FAIL. Otherwise it stays LOADING until the picture download started by
                // refresh reports back.
                if (mAvatarHash == null || mAvatarHash.length() == 0) {
                    setDriverImageStatus(DriverImageStatus.FAIL);
                }

                refresh();
            }

            @Override
            public void onGetDriverAvatarFail(int errorCode) {
                setDriverImageStatus(DriverImageStatus.FAIL);
            }
        });

        loadReceiptData(mJob.mId, UNUSED_ORDER_ID);

        // The receipt list uses a wrapping layout manager, so the list takes the height of its
        // rows inside the outer scroll view.
        mReceiptRecyclerAdapter = new ReceiptRecyclerAdapter(getActivity(), false);
        mLinearLayoutManager = new WrappingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mReceiptRecyclerView.setAdapter(mReceiptRecyclerAdapter);
        mReceiptRecyclerView.setLayoutManager(mLinearLayoutManager);

        mSimpleDateFormat = new SimpleDateFormat("MMMM d, yyyy");
        FragmentManager myFragmentManager = getChildFragmentManager();
        // The map lives in a child fragment inside the frame container. Gestures and marker taps
        // are turned off, so it works as a fixed picture of the route.
        SupportMapFragment myMapFragment = new SupportMapFragment();
        FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
        fragmentTransaction.replace(frameLayout.getId(), myMapFragment);
        fragmentTransaction.commit();
        myMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                BookingReceiptRateFragment.this.googleMap = googleMap;
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning true consumes the tap, so the map does not open its default
                        // info window or move the camera.
                        return true;
                    }
                });

                // The receipt may already be here. If so, the route is drawn now; if not,
                // setFareReceipt draws it later.
                refreshRoute();
            }
        });

        refresh();
    }

    /**
     * Rebuilds every visible part from the current fields and statuses. Every callback calls it,
     * so it must cope with any mix of loaded and missing data. Fields that are still null are
     * skipped rather than failing.
     */
    public void refresh() {
        ClientJob job = mJob;
        if (job == null) {
            return;
        }
        
        // The time zone offset from the tracked job is passed to the formatters. When the tracker
        // no longer has the job, the offset stays 0.
        int timeZoneOffset = 0;
        StampedJob stampedJob = mApp.getBookerManager().getMyJobsTracker().getStampedJob(mJob.mId);
        if (stampedJob != null) {
            timeZoneOffset = stampedJob.mTimeZoneOffset;
        }

        // The date shown is the first non-zero time in this order: picked up, scheduled, started,
        // closed. If all are zero the date line is hidden.
        long time = 0;
        if (job.mStateTimes.mTimePickedUp != 0) {
            time = job.mStateTimes.mTimePickedUp;
        } else if (job.mScheduledWhen != 0) {
            time = job.mScheduledWhen;
        } else if (job.mStateTimes.mTimeStarted != 0) {
            time = job.mStateTimes.mTimeStarted;
        } else if (job.mStateTimes.mClosed != 0) {
            time = job.mStateTimes.mClosed;
        }

        if (time != 0) {
            mDateTextView.setVisibility(View.VISIBLE);

            mDateTextView.setText(mSimpleDateFormat.format(new Date(TimeFormatter.getActualDate(time, timeZoneOffset))) + " " + TimeFormatter.jobWhenStringTime(time, timeZoneOffset));
        }
        else {
            mDateTextView.setVisibility(View.GONE);
        }

        // The total is built in three steps, each overriding the one before when it has data: the
        // fare estimate from the job extra, then the price paid, then the sum of the receipt fare.
        // Amounts are kept in thousandths of the currency unit.
        long totalPrice = 0;
        boolean isEstimated = false;
        String currencySymbol = "";
        // Jobs whose account source is 19 don't show the fare or the paid price
        boolean showPriceAndCurrencySymbol = job.mAccount.mSource != 19;

        RideFare rideFare;
        try {
            // The fare is parsed from the job's JSON extra. A parse error only leaves rideFare
            // null, so a broken fare hides the estimate but does not stop the screen.
            rideFare = CommonJSONMapper.get().readValue(job.getExtra().getJsonFare().toString(), RideFare.class);
        } catch (IOException e) {
            rideFare = null;
            Log.i(BookingReceiptRateFragment.class.getName(), "Failed to get fare for job with ID " + job.mId);
        }

        if (rideFare != null && showPriceAndCurrencySymbol) {
            isEstimated = rideFare.mType == 0;
            // The fare price is scaled to thousandths, so 12.5 becomes 12500. A fare type of 0
            // marks the price as an estimate, shown later with a leading "~ ".
            totalPrice = (long)(rideFare.mPrice * 1000);

            currencySymbol = rideFare.mCurrency;
        }

        if (job.mAccount.mPricePaid > 0 && showPriceAndCurrencySymbol) {
            isEstimated = false;
            // The paid price is used as it is, without the scaling by 1000, and it clears the
            // estimate mark. The fare currency is kept when a fare was parsed.
            totalPrice = (long)(job.mAccount.mPricePaid);

            if (rideFare != null) {
                currencySymbol = rideFare.mCurrency;
            }
        }

        if (mReceiptDataStatus == ReceiptDataStatus.SUCCESS && mFareReceipt != null
                && mFareReceipt.fare != null && mFareReceipt.fare.comps != null) {
            // The receipt total wins only when it is positive and the receipt loaded. Its currency
            // replaces the earlier one only when it is not empty.
            long tot = Fare.getSum(mFareReceipt.fare).tot;
            if (tot > 0) {
                if (mFareReceipt.fare.currency != null && mFareReceipt.fare.currency.length() > 0) {
                    currencySymbol = mFareReceipt.fare.currency;
                }

                totalPrice = tot;
            }
        }

        String totalPriceString;
        // The remainder picks the formatter. 12500 % 1000 = 500 goes to formatAmount, while 12000
        // or 12005 (remainder 0 or 5) go to formatAmountToDecimal.
        if (totalPrice % 1000 > 9) {
            totalPriceString = PriceFormatter.formatAmount(totalPrice);
        }
        else {
            totalPriceString = PriceFormatter.formatAmountToDecimal(totalPrice);
        }

        boolean hasTotalPrice = totalPrice > 0;

        // Each row maps a currency code to its symbol and where the symbol goes: before the
        // amount, after it, or in the separate text view below. Matching ignores case, so "usd"
        // also finds "$". An empty currency matches the last row.
        String[][] currencyArray = {
                {"USD", "$", "prefix"},
                {"SEK", " kr", "suffix"},
                {"", mApp.getString(R.string.price), "below"},
        };

        // A code with no matching row, such as "EUR", keeps its code as the symbol.
        // attachCurrencySymbolToPrice then stays false, so the code is shown in the separate
        // currency view.
        boolean hasCurrencySymbolPosition = false;
        String currencySymbolPosition = null;
        if (currencySymbol != null) {
            for (String[] curr : currencyArray) {

                if (currencySymbol.equalsIgnoreCase(curr[0])) {
                    currencySymbol = curr[1];
                    currencySymbolPosition = curr[2];
                    hasCurrencySymbolPosition = true;
                    break;
                }
            }
        }

        boolean attachCurrencySymbolToPrice = false;
        if (hasCurrencySymbolPosition && currencySymbolPosition != null && currencySymbol != null) {
            // With 12500 in USD the text becomes "$" plus the formatted amount. With SEK, " kr" is
            // appended. In both cases the separate currency view is hidden.
            if (currencySymbolPosition.equalsIgnoreCase("prefix")) {
                totalPriceString = currencySymbol + totalPriceString;
                attachCurrencySymbolToPrice = true;
            }
            else if (currencySymbolPosition.equalsIgnoreCase("suffix")){
                totalPriceString += currencySymbol;
                attachCurrencySymbolToPrice = true;
            }
            else if (currencySymbolPosition.equalsIgnoreCase("below")) {
                attachCurrencySymbolToPrice = false;
            }
        }

        if (isEstimated) {
            totalPriceString = "~ " + totalPriceString;
        }

        mTotalPriceTextView.setText(totalPriceString);
        mTotalPriceCurrencyTextView.setText(currencySymbol);
        // The whole price block is hidden while the total is zero or below, whatever text was
        // built for it.
        mTotalPriceView.setVisibility(hasTotalPrice ? View.VISIBLE : View.GONE);
        mTotalPriceTextView.setVisibility(hasTotalPrice && totalPriceString != null && totalPriceString.length() > 0 ? View.VISIBLE : View.GONE);
        mTotalPriceCurrencyTextView.setVisibility((hasTotalPrice && !attachCurrencySymbolToPrice && totalPriceString != null && totalPriceString.length() > 0) ? View.VISIBLE : View.GONE);

        // The cover fades only once all requests have settled. The flag stops later refresh calls
        // from starting the fade again.
        if (hasLoadingCompleted() && !mHidingLoadingScreen) {
            mHidingLoadingScreen = true;
            mLoadingView.post(new Runnable() {

                @Override
                public void run() {
                    ViewCompat.animate(mLoadingView).translationY(0).alpha(0).setDuration(800).setInterpolator(new DecelerateInterpolator()).setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            // When the fade starts, the scroll view is set to 200 pixels down. 100
                            // ms later it animates to the top over one second, unless the user has
                            // touched it by then.
                            mScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollView.scrollTo(0, 200);
                                    mScrollView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!mHasTouched) {
                                                mScrollAnimator = ObjectAnimator.ofInt(mScrollView, "scrollY", mScrollView.getScrollY(), 0).setDuration(1000);
                                                mScrollAnimator.start();
                                            }
                                        }
                                    }, 100);
                                }
                            });
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            mLoadingView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Making the cover GONE after the fade stops the transparent
                                    // view from taking touches meant for the content below it.
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    }).start();
                }
            });
        }
        
        // Exactly one of the two headers shows. "You rated" needs a stored non-zero rating, and
        // "please rate" shows in every other case, including before the rating loads.
        mYouRatedTextView.setVisibility(mJobRating != null && mJobRating.rating != 0 ? View.VISIBLE : View.GONE);
        mPleaseRateTextView.setVisibility(mJobRating != null && mJobRating.rating != 0 ? View.GONE : View.VISIBLE);
        if (mJobRating != null) {
            mUneditableCommentTextView.setText(mJobRating.comment);
        }

        // Both rating views are reset first, so while the status is LOADING neither the rating row
        // nor the failure text is shown.
        mRatingLinearLayout.setVisibility(View.INVISIBLE);
        mLoadRatingFailedTextView.setVisibility(View.INVISIBLE);

        switch (mRatingStatus) {
            case FAIL:
                mLoadRatingFailedTextView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                mRatingLinearLayout.setVisibility(View.VISIBLE);
                break;
        }

        if (mPubDriverInfo != null) {
            StringBuilder sb = new StringBuilder();
            // The name is the first name plus the last name when the last name is not empty. An
            // empty result hides the whole driver view.
            sb.append(mPubDriverInfo.mFirstName);
            if (mPubDriverInfo.mLastName != null && mPubDriverInfo.mLastName.length() > 0) {
                sb.append(" ").append(mPubDriverInfo.mLastName);
            }

            String driverName = sb.toString();

            mDriverView.setVisibility(driverName.length() == 0 ? View.GONE : View.VISIBLE);
            if (driverName.length() != 0) {
                mDriverNameTextView.setText(driverName);
            }

            // Load the picture
            if (mAvatarHash != null && mAvatarHash.length() > 0 && CyriDorAppSettings.driverPicturesEnabled && !mLoadedDriverPicture) {
                mLoadedDriverPicture = true;

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .delayBeforeLoading(0)
                        .cacheInMemory(true)
                        .build();
                String url = CyriDorAppSettings.driverAvatarBaseURL + mAvatarHash;
                ImageLoader.getInstance().displayImage(url, mDriverPictureImageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        mDriverPictureImageView.setOnClickListener(null);
                        // The status change is posted rather than made directly, so the refresh it
                        // triggers runs after the loader callback has returned.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                setDriverImageStatus(DriverImageStatus.FAIL);
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Tapping the picture is enabled only after a successful load. It
                                // opens an enlarged view built from the same avatar hash.
                                mDriverPictureImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DriverEnlargeDialog.newInstance(mAvatarHash).show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog");
                                    }
                                });

                                setDriverImageStatus(DriverImageStatus.SUCCESS);
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                setDriverImageStatus(DriverImageStatus.FAIL);
                            }
                        });
                    }
                });
            }
        } else {
            mDriverView.setVisibility(View.GONE);
        }

        // All five stars are reset to unselected first. The switch below has no breaks on purpose,
        // so each case falls through and fills every lower star. For example, 3 fills stars 2, 1
        // and 0.
        mStarButton0.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));
        mStarButton1.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));
        mStarButton2.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));
        mStarButton3.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));
        mStarButton4.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));

        switch (mSelectedStar) {
            case 5:
                mStarButton4.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
            case 4:
                mStarButton3.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
            case 3:
                mStarButton2.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
            case 2:
                mStarButton1.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
            case 1:
                mStarButton0.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
        }

        // A fresh selection fades in the editable comment card once; the visibility check stops it
        // from animating again on each refresh. A locked rating instead shows the stored comment
        // as read-only text.
        if (mSelectedStar != 0) {
            if (!mRatingSet) {
                mCommentCardView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCommentCardView.getVisibility() != View.VISIBLE) {

                            mCommentCardView.setVisibility(View.VISIBLE);
                            ViewCompat.setAlpha(mCommentCardView, 0);
                            ViewCompat.animate(mCommentCardView).translationY(0).alpha(1).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                        }
                    }
                });
            }
            else {
                mUneditableCommentView.setVisibility(View.VISIBLE);
                mCommentCardView.setVisibility(View.GONE);
            }
        }

        // Distance and duration start hidden and appear only when their data is positive. The
        // duration is drop-off minus pick-up in milliseconds, turned into seconds: 930000 ms
        // becomes 930.
        durationLayout.setVisibility(View.GONE);
        distanceLayout.setVisibility(View.GONE);
        if (mJob.mRoute != null && mJob.mRoute.mDistance > 0) {
            distanceLayout.setVisibility(View.VISIBLE);
            distanceText.setText(DistanceFormatter.distanceToString(mJob.mRoute.mDistance));
        }
        if (mJob.mStateTimes != null && mJob.mStateTimes.mTimeDropOff > 0 && mJob.mStateTimes.mTimePickedUp > 0) {
            long duration = mJob.mStateTimes.mTimeDropOff - mJob.mStateTimes.mTimePickedUp;
            if (duration > 0) {
                durationLayout.setVisibility(View.VISIBLE);
                durationText.setText(TimeFormatter.digitalDurationToString((int)(duration / 1000)));
            }
        }
    }

    /**
     * True when the receipt, rating and driver requests have each finished. When the driver
     * request succeeded, the image status must also have left LOADING. A failed driver request
     * does not wait for the image.
     */
    public boolean hasLoadingCompleted() {
        return mReceiptDataStatus != ReceiptDataStatus.LOADING &&
                mRatingStatus != RatingStatus.LOADING &&
                mDriverStatus != DriverStatus.LOADING && (
                mDriverStatus == DriverStatus.FAIL ||
                        mDriverImageStatus != DriverImageStatus.LOADING);
    }

    /**
     * Maps the tapped star view to a count from 1 to 5 and redraws. This listener is attached only
     * while no rating is locked.
     */
    View.OnClickListener mStarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            if(view == mStarButton0)
            {
                mSelectedStar = 1;
            }
            else if(view == mStarButton1)
            {
                mSelectedStar = 2;
            }
            else if(view == mStarButton2)
            {
                mSelectedStar = 3;
            }
            else if(view == mStarButton3)
            {
                mSelectedStar = 4;
            }
            else if(view == mStarButton4)
            {
                mSelectedStar = 5;
            }

            refresh();
        }

    };

    /**
     * Receipt callbacks may arrive on any thread, so the work is posted to the main-thread
     * handler. A null receipt counts as failure and makes the adapter show its failure row.
     */
    public void setFareReceipt(final FareReceipt fareReceipt) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFareReceipt = fareReceipt;
                if (fareReceipt != null) {
                    mReceiptRecyclerAdapter.addFareReceiptData(fareReceipt);
                    setReceiptDataStatus(ReceiptDataStatus.SUCCESS);
                } else {
                    mReceiptRecyclerAdapter.showFailure();
                    setReceiptDataStatus(ReceiptDataStatus.FAIL);
                }

                // Called here and in onMapReady, so the route is drawn by whichever of the map or
                // the receipt arrives last.
                refreshRoute();
            }
        });
    }

    /**
     * Asks the booking manager for the receipt. Both outcomes go through setFareReceipt, so
     * success and failure are handled in one place.
     */
    public void loadReceiptData(long orderId, long jobId) {
        mApp.getBookerManager().getFareReceipt(orderId, jobId, new BookerManager.FareReceiptResponseHandler() {
            @Override
            public void onFareReceiptSuccess(FareReceipt fareReceipt) {
                setFareReceipt(fareReceipt);
            }
            
            @Override
            public void onFareReceiptFail(int errorCode) {
                setFareReceipt(null);
            }
        });
    }

    /**
     * Draws the receipt's route as a polyline with pickup and drop-off markers and fits the camera
     * to the route points. Any missing input throws RouteRenderingException, which hides the route
     * section instead of showing a half-drawn map.
     */
    final void refreshRoute() {
        try {
            if (mJob == null || mJob.mRoute == null || googleMap == null || mFareReceipt == null || mFareReceipt.meta == null || mFareReceipt.meta.route == null) {
                throw new RouteRenderingException();
            }

            List<RouteSegmentPart> routeRoute;
            try {
                routeRoute = RouteSegmentUtils.getParts(mFareReceipt.meta.route);
            } catch (UnsupportedEncodingException exception) {
                throw new RouteRenderingException();
            }
            // At least two points are needed to draw a line and to build real camera bounds. With
            // one point or none, the route is hidden.
            if (routeRoute.size() <= 1) {
                throw new RouteRenderingException();
            }

            List<LatLng> latLngs = new ArrayList<>();
            for (RouteSegmentPart coords : routeRoute) {
                Coords destCoords = coords.coords.toCoords();
                latLngs.add(new LatLng(destCoords.lat, destCoords.lon));
            }

            PolylineOptions routeLine = new PolylineOptions().addAll(latLngs).width(10).color(MapUtils.DEFAULT_ROUTE_COLOR);

            googleMap.addPolyline(routeLine);

            // The bounds grow from the polyline points only. The markers do not extend them, so a
            // marker lying off the route line may fall near or past the 150-pixel padding edge.
            MapBounds mapBounds = new MapBounds();

            Coords fromCoords = mJob.mRoute.mFrom;
            if (fromCoords != null && fromCoords.isValid()) {
                LatLng from = new LatLng(fromCoords.lat, fromCoords.lon);
                addMarker(from, R.drawable.marker_pickup);

                pickUpText.setText(mJob.mRoute.mFromText);
            }

            // The destination row is hidden first and shown again only when the drop-off
            // coordinates are valid. A job without a destination shows only the pickup.
            destinationLayout.setVisibility(View.GONE);

            Coords toCoords = mJob.mRoute.mTo;
            if (toCoords != null && toCoords.isValid()) {
                LatLng to = new LatLng(toCoords.lat, toCoords.lon);
                addMarker(to, R.drawable.marker_dropoff);

                destinationText.setText(mJob.mRoute.mToText);
                destinationLayout.setVisibility(View.VISIBLE);
            }

            for (LatLng latLng : latLngs) {
                mapBounds.expandToFit(latLng.latitude, latLng.longitude);
            }

            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(mapBounds.southWestLat, mapBounds.southWestLon), new LatLng(mapBounds.northEastLat, mapBounds.northEastLon)), 150));
            routeLayout.setVisibility(View.VISIBLE);
        } catch (RouteRenderingException exception) {
            routeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The marker icon is the drawable scaled to 30 percent with filtering. The anchor 0.5, 1.0
     * puts the bottom centre of the icon on the point. The position is passed to Coords as
     * longitude first, then latitude.
     */
    private void addMarker(LatLng coords, @DrawableRes int drawable) {
        MapMarker marker = new GoogleMapMarker(googleMap.addMarker(new MarkerOptions().position(coords).icon(BitmapDescriptorFactory.fromResource(drawable))));

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), drawable);
        Matrix matrix = new Matrix();
        matrix.postScale(0.3f, 0.3f);

        icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
        marker.setIcon(icon);
        marker.setVisible(true);
        marker.setAnchor(0.5f, 1.0f);
        marker.setPosition(new Coords(coords.longitude, coords.latitude));
    }

    /**
     * Used only inside refreshRoute, where it jumps from any failed check to the step that hides
     * the route layout.
     */
    static class RouteRenderingException extends Exception {

    }
}
