/*
 * Lets the passenger rate a job from one to five stars with a comment, and shows the driver's name
 * and avatar. onCreate reads the job id and new-booking flag, then requests any existing rating
 * and the driver's public info. Those responses arrive on mRatingResponseHandler and
 * mDriverResponseHandler, which store the data and call refresh while the dialog is visible.
 * refresh redraws the driver views and the star images from mPubDriverInfo, mAvatarHash and
 * selectedStar. OK submits selectedStar times 20 with the comment; dismiss hides any progress
 * dialog and, for a new booking, resets the host activity's navigation.
 */
package com.cyridor.app.base.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.components.fontmaterial.ButtonMaterial;
import com.cyridor.app.managers.BookerManager.DriverResponseHandler;
import com.cyridor.app.managers.BookerManager.RatingResponseHandler;
import com.cyridor.app.managers.MyJobsTracker.StampedJob;
import com.cyridor.devicetracker.datatypes.JobRating;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.passenger.app.map.live.LiveSource;
import com.cyridor.taxisaintjean.app.R;

public class RateDriverDialog extends DialogFragment
{
	
	/**
	 * Stays 0 when no arguments were given; the rating and driver requests are still sent with 0.
	 */
	long	  mJobId;
	/**
	 * Shown while a rating is being submitted; each rating callback and dismiss hides it and
	 * clears the reference.
	 */
	ProgressDialog mProgressDialog;

	CyriDorAppBase mApp;
	EditText	  mCommentEditText;
	ImageView mStarButton0;
	ImageView mStarButton1;
	ImageView mStarButton2;
	ImageView mStarButton3;
	ImageView mStarButton4;
	
	ImageView mDriverImageView;
	/**
	 * Filled by onGetDriverAvatarSuccess and appended to the avatar base URL in refresh.
	 */
	String mAvatarHash;
	private TextView mDriverIntroTextView;
	private TextView mDriverName;
	LinearLayout mInputLinearLayout;
	private Button mCloseButton;
	private Button mOkButton;
	private LiveSource mLiveSource;
	PubDriverInfo mPubDriverInfo;
    private StampedJob mStampedJob;
    
    private boolean mIsNewBooking = false;

	/**
	 * Without the isNewBooking argument, getBoolean returns false in onCreate, so dismiss leaves
	 * navigation unchanged.
	 */
	public static RateDriverDialog newInstance(Long jobId)
	{
		RateDriverDialog dialog = new RateDriverDialog();
		Bundle args = new Bundle();
		
        args.putLong("jobid", jobId);
		
		dialog.setArguments(args);
		return dialog;
	}
	
	public static RateDriverDialog newInstance(Long jobId, boolean isNewBooking)
	{
		RateDriverDialog dialog = new RateDriverDialog();
		Bundle args = new Bundle();
		
        args.putLong("jobid", jobId);
        args.putBoolean("isNewBooking", isNewBooking);
		
		dialog.setArguments(args);
		return dialog;
	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View v = inflater.inflate(R.layout.dialog_rate_driver, null);

		mDriverIntroTextView = (TextView)v.findViewById(R.id.driver_introduction);
		mDriverImageView = (ImageView)v.findViewById(R.id.vinfo_driver_image);
		mDriverName = (TextView)v.findViewById(R.id.vinfo_driver_name);
		mCommentEditText = (EditText)v.findViewById(R.id.rating_comment_field);
		mInputLinearLayout = (LinearLayout)v.findViewById(R.id.input_linear_layout);

		
        mStarButton0 = (ImageView) v.findViewById(R.id.starButton0);
        mStarButton1 = (ImageView) v.findViewById(R.id.starButton1);
        mStarButton2 = (ImageView) v.findViewById(R.id.starButton2);
        mStarButton3 = (ImageView) v.findViewById(R.id.starButton3);
        mStarButton4 = (ImageView) v.findViewById(R.id.starButton4);
        
        // One shared listener tells the stars apart by view identity.
        mStarButton0.setOnClickListener(starClickListener);
        mStarButton1.setOnClickListener(starClickListener);
        mStarButton2.setOnClickListener(starClickListener);
        mStarButton3.setOnClickListener(starClickListener);
        mStarButton4.setOnClickListener(starClickListener);
        
        mCloseButton = (ButtonMaterial)v.findViewById(R.id.dialog_forgot_password_close_button);
        
        mCloseButton.setOnClickListener(new View.OnClickListener()
        {
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
        
        mOkButton = (Button)v.findViewById(R.id.dialog_forgot_password_ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener()
        {
			
			@Override
			public void onClick(View v)
			{
				// The star count is scaled by 20 before sending, e.g. 3 stars becomes 60; the
				// progress dialog is cleared in onSetRatingSuccess or onSetRatingFail.
				mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.rating_submitting_rating));
				mApp.getBookerManager().setRating(mJobId, selectedStar * 20, mCommentEditText.getText().toString() , mRatingResponseHandler);
			}
		});
		
        
        return v;
    }
	

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The application context must be a CyriDorAppBase, or this cast throws.
		mApp = (CyriDorAppBase) getActivity().getApplicationContext();

		mLiveSource = mApp.getBookerManager().getPendingTracker().getActiveJobTracker();
		if(getArguments() != null) {
			mJobId = getArguments().getLong("jobid");
			mIsNewBooking = getArguments().getBoolean("isNewBooking");
		}
		if(mJobId != 0){
			mStampedJob = mApp.getBookerManager().getMyJobsTracker().getStampedJob(mJobId);
		}
		// Both requests go out before the view exists, which is why the success handlers check
		// isVisible before touching views.
		mApp.getBookerManager().getRating(mJobId, mRatingResponseHandler);
		
		mApp.getBookerManager().getDriver(mJobId, mDriverResponseHandler);
	}

	

	
	/**
	 * Serves both the get-rating request from onCreate and the set-rating request from the OK
	 * button.
	 */
	public RatingResponseHandler mRatingResponseHandler = new RatingResponseHandler()
	{
		
		@Override
		public void onSetRatingSuccess(long jobId)
		{
			// A successful submit only hides the progress dialog; the rating dialog stays open.
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.hide();
				mProgressDialog = null;
			}
		}
		
		@Override
		public void onSetRatingFail(int error)
		{
			Toast.makeText(mApp, mApp.getString(R.string.rating_post_rating_fail), Toast.LENGTH_SHORT).show();
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.hide();
				mProgressDialog = null;
			}
		}
		
		@Override
		public void onGetRatingSuccess(JobRating rating)
		{
			// A response that arrives while the dialog is not visible is dropped, and in the shown
			// code the input layout is made visible only here.
			if (isVisible())
			{
				//there is a previous rating
				if (rating != null){
					mCommentEditText.setText(rating.comment);
					// Reverses the ×20 scaling by integer division: 60 and 70 both give 3, and a
					// stored value below 20 gives 0, which disables OK in refresh.
					selectedStar = rating.rating/20;
					refresh();
				}
				mInputLinearLayout.setVisibility(View.VISIBLE);
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.hide();
					mProgressDialog = null;
				}
			}
		}
		
		@Override
		public void onGetRatingFail(int error)
		{
			Toast.makeText(mApp, mApp.getString(R.string.rating_get_rating_fail), Toast.LENGTH_SHORT).show();
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.hide();
				mProgressDialog = null;
			}
			// If the earlier rating cannot be loaded, the dialog closes instead of allowing a new
			// rating; one the user already closed has nothing left to close.
			if (isAdded())
			{
				dismiss();
			}
		}
	};
	
	
	/**
	 * Three stars is the default until a click or an earlier rating changes it; the star images
	 * are redrawn only when refresh runs.
	 */
	int selectedStar = 3;
	
	private View.OnClickListener starClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Star view index i sets selectedStar to i + 1.
			if(v == mStarButton0)
			{
				selectedStar = 1;
				refresh();
			}
			else if (v == mStarButton1)
			{
				selectedStar = 2;
				refresh();
			}
			else if (v == mStarButton2)
			{
				selectedStar = 3;
				refresh();
			}
			else if (v == mStarButton3)
			{
				selectedStar = 4;
				refresh();
			}
			else if (v == mStarButton4)
			{
				selectedStar = 5;
				refresh();
			}
		}
	};
	
	public void refresh(){
		if(mPubDriverInfo != null){
			// The last name is added after a space only when it is non-empty, so a missing last
			// name leaves the first name alone.
			String driverText = mPubDriverInfo.mFirstName
					+ ((mPubDriverInfo.mLastName != null && mPubDriverInfo.mLastName.length() > 0) ? " " + mPubDriverInfo.mLastName : "");

			// An empty combined name hides the intro, image and name views together.
			if(driverText.length() == 0){
				mDriverIntroTextView.setVisibility(View.GONE);
				mDriverImageView.setVisibility(View.GONE);
				mDriverName.setVisibility(View.GONE);
			}else{
				mDriverIntroTextView.setVisibility(View.VISIBLE);
				mDriverImageView.setVisibility(View.VISIBLE);
				mDriverName.setVisibility(View.VISIBLE);
				mDriverName.setText(driverText);
			}
			// The avatar is loaded only when a non-empty hash exists and driver pictures are
			// enabled; otherwise the enlarge click is removed.
			if(mAvatarHash != null && mAvatarHash.length() > 0
			&& CyriDorAppSettings.driverPicturesEnabled){
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.delayBeforeLoading(0)
						.cacheInMemory(true)
						.build();
				final String avatarUrl = CyriDorAppSettings.driverAvatarBaseURL + mAvatarHash;
				ImageLoader.getInstance().displayImage(avatarUrl, mDriverImageView, options, new ImageLoadingListener()
				{
					
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						// A failed load hides the image and removes its enlarge click.
						mDriverImageView.setVisibility(View.GONE);
						mDriverImageView.setOnClickListener(null);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						// show the driver image after a short delay
						Handler mHandler = new Handler();
						// After 500 ms the image is shown and made tappable to open
						// DriverEnlargeDialog with the same hash.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mDriverImageView.setVisibility(View.VISIBLE);
								mDriverImageView.setOnClickListener(new View.OnClickListener()
								{
									
									@Override
									public void onClick(View v)
									{
										DriverEnlargeDialog.newInstance(mAvatarHash).show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog");					
									}
								});
							}
						}, 500);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
					}
				});
			}else{
				mDriverImageView.setOnClickListener(null);
			}
		}else{
			// With no driver info, all three driver views are hidden.
			mDriverIntroTextView.setVisibility(View.GONE);
			mDriverImageView.setVisibility(View.GONE);
			mDriverName.setVisibility(View.GONE);
		}
		
		//clean
		mStarButton0.setImageDrawable(getResources().getDrawable(R.drawable.star_unselected));
		mStarButton1.setImageDrawable(getResources().getDrawable(R.drawable.star_unselected));
		mStarButton2.setImageDrawable(getResources().getDrawable(R.drawable.star_unselected));
		mStarButton3.setImageDrawable(getResources().getDrawable(R.drawable.star_unselected));
		mStarButton4.setImageDrawable(getResources().getDrawable(R.drawable.star_unselected));
		
		//set
		switch(selectedStar){
		case 5: mStarButton4.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
		case 4:	mStarButton3.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
		case 3:	mStarButton2.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
		case 2:	mStarButton1.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
		case 1:	mStarButton0.setImageDrawable(getResources().getDrawable(R.drawable.star_selected));
		default: break;
		}
		
		// Zero stars disables OK, so an unrated job cannot be submitted.
		if(selectedStar == 0){
			mOkButton.setEnabled(false);
		}else{
			mOkButton.setEnabled(true);
		}
	}
	
	public DriverResponseHandler mDriverResponseHandler = new DriverResponseHandler()
	{
		@Override
		public void onGetDriverSuccess(PubDriverInfo driver)
		{
			// The driver is stored even when null; a non-null driver triggers the avatar request
			// by id, narrowed to int.
			mPubDriverInfo = driver;
			if (mPubDriverInfo != null)
			{
				// Passing the same handler routes the avatar result to onGetDriverAvatarSuccess.
				mApp.getBookerManager().getDriverAvatar((int)mPubDriverInfo.mId, mDriverResponseHandler);
				//refresh view
				if(isVisible())
					refresh();
			}
		}
		
		@Override
		public void onGetDriverFail(int status)
		{
			
		}
		
		@Override
		public void onGetDriverAvatarSuccess(String hash)
		{
			mAvatarHash = hash;
			// A null hash is still stored but causes no refresh.
			if(mAvatarHash != null)
				if(isVisible())
				refresh();
		}
		
		@Override
		public void onGetDriverAvatarFail(int status)
		{
			
		}
	};
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        //Hides dialog title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //Sets custom window animation for dialog
        dialog.getWindow().getAttributes().windowAnimations = R.style.BookingFlowDialogAnimation;


        return dialog;
    }
    
    
    /**
     * If a fragment with this tag already exists, the call is ignored, so repeated calls open only
     * one dialog.
     */
    @Override
    public void show(FragmentManager manager, String tag)
    { 
    	//Prevent overlapping dialogs
        if (manager.findFragmentByTag(tag) == null) {
        	super.show(manager, tag);
        } 
    }
    
    @Override
    public void dismiss() {
		// The progress dialog is hidden before the dialog closes so it is not left showing.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.hide();
			mProgressDialog = null;
		}
        super.dismiss();
        // For a new booking, closing the dialog also clears the whole back stack and returns the
        // activity to drawer item 1; this requires the host activity to be a CyriDorBase.
        if(mIsNewBooking){
	        ((CyriDorBase)getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			((CyriDorBase) getActivity()).resetCurrentFragment();
			((CyriDorBase) getActivity()).selectDrawerItem(1);
        }
    }
}
