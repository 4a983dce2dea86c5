/*
 * A dialog fragment that builds ready-made status posts about one ride for a single social network
 * and hands them to the shared Social registry for posting. newInstance puts the network
 * identifier and job id into the arguments. onCreate reads the identifier and captures the active
 * job tracker. onCreateView styles the views with that network's colours and then calls
 * refreshPosts. refreshPosts loads the job, picks up to three posts from its state, times and
 * vehicle, and registers them. onSocialEvent shows progress and result toasts while a post is
 * sent, and closes the dialog on success.
 */
package com.cyridor.app.base.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyridor.app.activity.util.TextResUtils;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.dialog.adapter.FacebookShareRecyclerAdapter;
import com.cyridor.app.components.fontmaterial.ButtonMaterial;
import com.cyridor.app.managers.MyJobsTracker;
import com.cyridor.app.managers.VehicleInfoMap;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.passenger.app.map.live.LiveSource;
import com.cyridor.social.Social;
import com.cyridor.social.SocialNetworkIdentifier;
import com.cyridor.social.a_SocialDialogFragment;
import com.cyridor.social.event.SocialEvent;
import com.cyridor.social.handler.SocialNetwork;
import com.cyridor.social.handler.facebook.FacebookPosting;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialShareStatusDialog extends a_SocialDialogFragment {

	private TextView mSharingOptionsTitle;
	private TextView mPickupTitle;
	private TextView mPickupTimeTitle;
	private TextView mDropoffTitle;
	private TextView mDropoffTimeTitle;
	/**
	 * The four toggles and their titles are only coloured in this class; onCreateView gives them
	 * the network's header colours.
	 */
	private ToggleButton mPickupToggle;
	private ToggleButton mPickupTimeToggle;
	private ToggleButton mDropoffToggle;
	private ToggleButton mDropoffTimeToggle;
    private Button mCloseButton;
    private LinearLayout mSharingOptionsView;
    private LinearLayout mBackgroundLinearLayout;

	private RecyclerView mNetworkListView;
	private FacebookShareRecyclerAdapter mNetworkAdapter;

    /**
     * Taken once in onCreate from the pending tracker's active job tracker; refreshPosts uses it
     * to look up the vehicle and company for the job.
     */
    private LiveSource mLiveSource;

	/**
	 * Created only by the BEGAN_POST event; FAILED_POST and SUCCESSFUL_POST dismiss it, so they
	 * rely on BEGAN_POST having arrived first.
	 */
	private ProgressDialog mProgressDialog;

	private VehicleInfoMap.CompanyInfo mCompanyInfo;
	private VehicleInfo mVehicleInfo;
	private JSONObject mJobTags;
	private ClientJob mJob;

    /**
     * Key under which each post's sentence, without its leading phrase, is stored in the JSON
     * action description passed to FacebookPosting.createPost.
     */
    public static final String KEY_BOOKING_DESCRIPTION = "booking_description";
	private SocialNetworkIdentifier mIdentifier;
	private CyriDorAppBase mApp;

	/**
	 * Stores the network under "network" and the job id under "jobid", the keys onCreate and
	 * refreshPosts read back; jobId is unboxed by putLong, so a null Long throws
	 * NullPointerException here.
	 */
	public static SocialShareStatusDialog newInstance(final SocialNetworkIdentifier network, final Long jobId) {
		SocialShareStatusDialog frag = new SocialShareStatusDialog();
		Bundle args = new Bundle();
		args.putSerializable("network", network);
		args.putLong("jobid", jobId);
		frag.setArguments(args);
		return frag;
	}
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// If the "network" argument is missing, mIdentifier stays null and that null is what
		// onCreateView and refreshPosts pass to Social.getSocialNetwork.
		Serializable sIdentifier = getArguments().getSerializable("network");
		if (sIdentifier != null) {
			mIdentifier = (SocialNetworkIdentifier) sIdentifier;

		}
        // The application context is cast to CyriDorAppBase; refreshPosts later reads the jobs
        // tracker through the same mApp.
        mApp = ((CyriDorAppBase) getActivity().getApplicationContext());
        mLiveSource = mApp.getBookerManager().getPendingTracker().getActiveJobTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated with a null parent, so the dialog window supplies the container.
    	View root = inflater.inflate(R.layout.dialog_social_share_status, null);

        mBackgroundLinearLayout = (LinearLayout) root.findViewById(R.id.socialBackground);
        // Three network colours are used: the background colour for the root, the header
        // background colour for the options panel and toggle text, and the header colour for
        // titles and toggle tint.
        mBackgroundLinearLayout.setBackgroundColor(Social.getSocialNetwork(mIdentifier).getBackgroundColor());

        mSharingOptionsView     = (LinearLayout)     root.findViewById(R.id.sharingOptionsView);
        mSharingOptionsView.setBackgroundColor(Social.getSocialNetwork(mIdentifier).getHeaderBackgroundColor());
        mSharingOptionsTitle    = (TextView)         root.findViewById(R.id.sharingOptionsTitle);
        mPickupTitle            = (TextView)         root.findViewById(R.id.pickupTitle);
        mPickupTimeTitle        = (TextView)         root.findViewById(R.id.pickuptimeTitle);
        mDropoffTitle           = (TextView)         root.findViewById(R.id.dropoffTitle);
        mDropoffTimeTitle       = (TextView)         root.findViewById(R.id.dropofftimeTitle);
		mPickupToggle           = (ToggleButton)     root.findViewById(R.id.pickupToggle);
		mPickupTimeToggle       = (ToggleButton)     root.findViewById(R.id.pickupTimeToggle);
		mDropoffToggle          = (ToggleButton)     root.findViewById(R.id.dropoffToggle);
		mDropoffTimeToggle      = (ToggleButton)     root.findViewById(R.id.dropoffTimeToggle);

        mNetworkListView        = (RecyclerView)     root.findViewById(R.id.socialNetworksListView);

        mSharingOptionsTitle.setTextColor(Social.getSocialNetwork(mIdentifier).getHeaderColor());
        mPickupTitle.setTextColor(Social.getSocialNetwork(mIdentifier).getHeaderColor());
        mPickupTimeTitle.setTextColor(Social.getSocialNetwork(mIdentifier).getHeaderColor());
        mDropoffTitle.setTextColor(Social.getSocialNetwork(mIdentifier).getHeaderColor());
        mDropoffTimeTitle.setTextColor(Social.getSocialNetwork(mIdentifier).getHeaderColor());

        mPickupToggle.setTextColor(Social.getSocialNetwork(mIdentifier).getHeaderBackgroundColor());
        mPickupTimeToggle.setTextColor(Social.getSocialNetwork(mIdentifier).getHeaderBackgroundColor());
        mDropoffToggle.setTextColor(Social.getSocialNetwork(mIdentifier).getHeaderBackgroundColor());
        mDropoffTimeToggle.setTextColor(Social.getSocialNetwork(mIdentifier).getHeaderBackgroundColor());

        // MULTIPLY blends each toggle's background drawable with the header colour, tinting the
        // existing drawable instead of replacing it.
        mPickupToggle.getBackground().setColorFilter(Social.getSocialNetwork(mIdentifier).getHeaderColor(), PorterDuff.Mode.MULTIPLY);
        mPickupTimeToggle.getBackground().setColorFilter(Social.getSocialNetwork(mIdentifier).getHeaderColor(), PorterDuff.Mode.MULTIPLY);
        mDropoffToggle.getBackground().setColorFilter(Social.getSocialNetwork(mIdentifier).getHeaderColor(), PorterDuff.Mode.MULTIPLY);
        mDropoffTimeToggle.getBackground().setColorFilter(Social.getSocialNetwork(mIdentifier).getHeaderColor(), PorterDuff.Mode.MULTIPLY);

		// Must run after mNetworkListView is bound, because refreshPosts sets its layout manager
		// and adapter; if the job is gone or has no tags it calls dismiss before the view is even
		// returned.
		refreshPosts();

        // The close button is cast to ButtonMaterial but kept in a plain Button field; any click
        // simply dismisses the dialog.
        mCloseButton = (ButtonMaterial)    root.findViewById(R.id.dialog_forgot_password_close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    	return root;
    }

	/**
	 * Rebuilds the post list from the current job state: it looks the job up by the "jobid"
	 * argument, dismisses when the job or its tags are missing, binds a one-network adapter,
	 * gathers times, destination and plate, and chooses posts by the job's extended state.
	 */
	public void refreshPosts(){
		mJob = null;
        // Looked up afresh on each call, so a job removed from the tracker since the dialog opened
        // ends in dismiss below.
        MyJobsTracker.StampedJob stampedJob = mApp.getBookerManager().getMyJobsTracker().getStampedJob(getArguments().getLong("jobid"));
        mJob = (stampedJob != null)? stampedJob.mJob : null;

        if(mJob == null){
        	dismiss();
        }else{

        	mJobTags = mJob.getExtra().getJsonTags();
			// An empty tag object means there is nothing to base the posts on, so the dialog
			// closes instead of showing an empty list.
			if (mJobTags.length() == 0) {
				dismiss();
			}else
			{

				// The adapter gets this fragment and exactly one network, the one chosen by
				// mIdentifier.
				mNetworkAdapter = new FacebookShareRecyclerAdapter(this, getActivity());
				List<SocialNetwork> networks = new ArrayList<SocialNetwork>();
				networks.add(Social.getSocialNetwork(mIdentifier));
				mNetworkAdapter.setNetwork(networks.get(0));
				mNetworkListView.setLayoutManager(new LinearLayoutManager(getActivity()));
				mNetworkListView.setAdapter(mNetworkAdapter);

				// The vehicle may be null, for example before one is assigned; only the plate step
				// below checks for that.
				mVehicleInfo = mLiveSource.getVehicleInfo(mJob.mCompanyId, mJob.mState.mAssignedVehicle);
				mCompanyInfo = mLiveSource.getCompanyInfo(mJob.mCompanyId);

				// The company name comes from the vehicle, the job's "pname" tag and the company
				// info, and is used in every post sentence.
				String companyName = VehicleInfoMap.getCompanyName(mVehicleInfo, mJobTags.optString("pname"), mCompanyInfo);

				// The posting parameters are set up before any createPost call below, with the
				// resolved company name as the second argument.
				FacebookPosting.setup(getResources().getString(R.string.facebook_app_namespace), companyName, "", getResources().getString(R.string.facebook_app_website), getResources().getString(R.string.facebook_app_imagelink));


				// Set the message text
				// Extended state
				int equivalentId = TextResUtils.getExtendedJobStateToResId(mJob.mState);

				String plateString = null;

				String toString = null;
				String pickupString = null;
				String arrivalString = null;

				String fromString = mJob.getRoute().mFromText;

				// The estimated pickup time is preferred; when it is 0 the scheduled time is used,
				// and if that is also 0 postPickupToString gives the "as soon as possible" text.
				if(mJob.mAccount.mEstimatedWhen != 0){

					pickupString = postPickupToString(mJob.mAccount.mEstimatedWhen);

				}else{

					pickupString = postPickupToString(mJob.mScheduledWhen);
				}
				// The destination and the arrival time are set only when the route has a valid
				// destination; otherwise both stay null and every "going to" and "expected to
				// arrive" clause is left out.
				if(mJob.getRoute().mTo.isValid()){
					toString = mJob.getRoute().mToText;

					if(mJob.mScheduledWhen != 0){

						// mEstDuration is cast to long before multiplying by 1000 so the
						// millisecond value cannot overflow an int; a duration of 1800 adds
						// 1,800,000 ms, thirty minutes, to the scheduled time.
						arrivalString = postArrivalToString(mJob.mScheduledWhen + (((long)mJob.getRoute().mEstDuration)*1000l));

					}else{

						// With no scheduled time the arrival is counted from the current time plus
						// the estimated duration.
						arrivalString = postArrivalToString((System.currentTimeMillis() + (((long)mJob.getRoute().mEstDuration)*1000l)));
					}
				}


				// A plate is kept only when the vehicle is known and its "plate" tag is non-empty;
				// it is upper-cased, and it decides whether the security post is built.
				if(mVehicleInfo != null) {
					String plate = mVehicleInfo.mTags.optString("plate", null);
					if((plate != null) && (!plate.isEmpty()) ){
						plateString = plate.toUpperCase();
					}
				}

				ArrayList posts = new ArrayList();

				// The booking post is built for every state except canceled.
				if(equivalentId != R.string.job_status_canceled){
					StringBuilder bookingBuilder = new StringBuilder();

					bookingBuilder.append(getString(R.string.facebook_app_ride));
					bookingBuilder.append(" ");
					bookingBuilder.append(getString(R.string.facebook_with_company));
					bookingBuilder.append(" ");
					bookingBuilder.append(companyName);

					if(toString != null){

						bookingBuilder.append(", ");
						bookingBuilder.append(getString(R.string.facebook_going_to));
						bookingBuilder.append(" ");
						bookingBuilder.append(toString);
					}


					// On board, the arrival clause is added if an arrival is known; when closed,
					// no time clause is added; any other state gets the pickup clause.
					if((equivalentId == R.string.job_state_pob) || (equivalentId == R.string.job_status_closed)){
						if(arrivalString != null && (equivalentId != R.string.job_status_closed)) {
							bookingBuilder.append(", ");
							bookingBuilder.append(getString(R.string.facebook_and));
							bookingBuilder.append(" ");
							bookingBuilder.append(getString(R.string.facebook_im_expected_to_arrive));
							bookingBuilder.append(" ");
							bookingBuilder.append(arrivalString);
						}
					}else {
						bookingBuilder.append(", ");
						bookingBuilder.append(getString(R.string.facebook_and));
						bookingBuilder.append(" ");
						bookingBuilder.append(getString(R.string.facebook_im_expected_to_be_picked_up));
						bookingBuilder.append(" ");
						bookingBuilder.append(pickupString);
					}

					JSONObject bookingRideActionDescription = new JSONObject();
					try {
						bookingRideActionDescription.put(KEY_BOOKING_DESCRIPTION, bookingBuilder.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The posted text is a leading phrase plus the sentence, while the description
					// JSON holds the sentence alone.
					posts.add(FacebookPosting.createPost(getString(R.string.facebook_i_booked_a_ride) + " " + bookingBuilder.toString(), "book", "ride", bookingRideActionDescription));

				}


				// Post counts per state: callout gives booking plus waiting, two; on board gives
				// booking plus boarding, plus security when a plate is known, so three at most;
				// closed gives only booking; canceled gives none.
				if(equivalentId == R.string.job_state_callout){

					StringBuilder waitingBuilder = new StringBuilder();

					waitingBuilder.append(getString(R.string.facebook_im_waiting_for_a_ride_beginning));
					waitingBuilder.append(" ");
					waitingBuilder.append(getString(R.string.facebook_app_ride));
					waitingBuilder.append(" ");
					waitingBuilder.append(getString(R.string.facebook_from_company));
					waitingBuilder.append(" ");
					waitingBuilder.append(companyName);

					if(toString != null){

						waitingBuilder.append(", ");
						waitingBuilder.append(getString(R.string.facebook_going_to));
						waitingBuilder.append(" ");
						waitingBuilder.append(toString);
					}


					waitingBuilder.append(", ");
					waitingBuilder.append(getString(R.string.facebook_and));
					waitingBuilder.append(" ");
					waitingBuilder.append(getString(R.string.facebook_im_expected_to_be_picked_up));
					waitingBuilder.append(" ");
					waitingBuilder.append(pickupString);

					JSONObject waitingRideActionDescription = new JSONObject();
					try {
						waitingRideActionDescription.put(KEY_BOOKING_DESCRIPTION, waitingBuilder.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					posts.add(FacebookPosting.createPost(getString(R.string.facebook_im_waiting_for_a_ride) + " " + waitingBuilder.toString(), "wait", "ride", waitingRideActionDescription));

				}else if(equivalentId == R.string.job_state_pob){

					StringBuilder boardingBuilder = new StringBuilder();

					boardingBuilder.append(getString(R.string.facebook_app_ride));

					boardingBuilder.append(" ");
					boardingBuilder.append(getString(R.string.facebook_from_company));
					boardingBuilder.append(" ");
					boardingBuilder.append(companyName);

					if(toString != null){

						boardingBuilder.append(", ");
						boardingBuilder.append(getString(R.string.facebook_going_to));
						boardingBuilder.append(" ");
						boardingBuilder.append(toString);
					}


					if(arrivalString != null) {
						boardingBuilder.append(", ");
						boardingBuilder.append(getString(R.string.facebook_and));
						boardingBuilder.append(" ");
						boardingBuilder.append(getString(R.string.facebook_im_expected_to_arrive));
						boardingBuilder.append(" ");
						boardingBuilder.append(arrivalString);
					}

					JSONObject boardingRideActionDescription = new JSONObject();
					try {
						boardingRideActionDescription.put(KEY_BOOKING_DESCRIPTION, boardingBuilder.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					posts.add(FacebookPosting.createPost(getString(R.string.facebook_ive_boarded_a_ride) + " " + boardingBuilder.toString(), "board", "ride" , boardingRideActionDescription));


					// Only the security post includes the pickup address and the vehicle's
					// registration plate.
					if(plateString != null) {
						StringBuilder securityMessageBuilder = new StringBuilder();

						securityMessageBuilder.append(getString(R.string.facebook_security_message_beginning));

						securityMessageBuilder.append(" ");
						securityMessageBuilder.append(getString(R.string.facebook_app_ride));
						securityMessageBuilder.append(" ");
						securityMessageBuilder.append(getString(R.string.facebook_with_company));
						securityMessageBuilder.append(" ");
						securityMessageBuilder.append(companyName);
						securityMessageBuilder.append(" ");
						securityMessageBuilder.append(getString(R.string.facebook_going_from));
						securityMessageBuilder.append(" ");
						securityMessageBuilder.append(fromString);

						if (toString != null) {
							securityMessageBuilder.append(", ");
							securityMessageBuilder.append(getString(R.string.facebook_going_to));
							securityMessageBuilder.append(" ");
							securityMessageBuilder.append(toString);
						}

						if (arrivalString != null) {
							securityMessageBuilder.append(", ");
							securityMessageBuilder.append(getString(R.string.facebook_and));
							securityMessageBuilder.append(" ");
							securityMessageBuilder.append(getString(R.string.facebook_im_expected_to_arrive));
							securityMessageBuilder.append(" ");
							securityMessageBuilder.append(arrivalString);
						}

						securityMessageBuilder.append(" - ");
						securityMessageBuilder.append(getString(R.string.facebook_the_registration_number_of_the_vehicle_is));
						securityMessageBuilder.append(" ");
						securityMessageBuilder.append(plateString);


						JSONObject securityRideActionDescription = new JSONObject();
						try {
							securityRideActionDescription.put(KEY_BOOKING_DESCRIPTION, securityMessageBuilder.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						posts.add(FacebookPosting.createPost(getString(R.string.facebook_security_message) + " " + securityMessageBuilder.toString(), "secure", "ride" , securityRideActionDescription));
					}
				}

				// The list is registered for this network even when it is empty, as in the
				// canceled case, replacing whatever was set before.
				Social.setSocialPosts(mIdentifier, posts);
			}
		}
	}

	/**
	 * Turns an epoch-millisecond pickup into display text: 0 gives "as soon as possible"; a time
	 * more than 22 hours ahead gives date and time; anything nearer, including past times, gives
	 * the time alone. For example, 3 hours ahead shows only the time, while 30 hours ahead shows
	 * date and time.
	 */
	private String postPickupToString(long pickup) {
		String pickupString;

		if (pickup == 0) {
			pickupString = getString(R.string.facebook_as_soon_as_possible);
		} else {

			// 22 * 60 * 60 * 1000 is 79,200,000, which fits in an int before being widened for the
			// comparison with the long difference.
			boolean isSchedule = (pickup - System.currentTimeMillis()) > (22 * 60 * 60 * 1000);

			String date = TimeFormatter.jobWhenStringDate(pickup);
			String time = TimeFormatter.jobWhenStringTime(pickup);

			if (isSchedule) {
				pickupString = date + " " + time;
			} else {
				pickupString = time;
			}

		}

		return pickupString;
	}

	/**
	 * Applies the same rules as postPickupToString to an arrival time: 0 means "as soon as
	 * possible", and more than 22 hours ahead adds the date.
	 */
	private String postArrivalToString(long arrival) {
		String arrivalString;

		if (arrival == 0) {
			arrivalString = getString(R.string.facebook_as_soon_as_possible);
		} else {

			boolean isSchedule = (arrival - System.currentTimeMillis()) > (22 * 60 * 60 * 1000);

			String date = TimeFormatter.jobWhenStringDate(arrival);
			String time = TimeFormatter.jobWhenStringTime(arrival);

			if (isSchedule) {
				arrivalString = date + " " + time;
			} else {
				arrivalString = time;
			}

		}

		return arrivalString;
	}

	@Override
	public void onSocialEvent(SocialNetworkIdentifier identifier, SocialEvent event) {
		// Every event is logged, including the ones the switch ignores.
		Log.d("Log", "SOCIAL EVENT: " + event);
		switch (event) {
			case BEGAN_POST:
				// The progress dialog is indeterminate and cannot be cancelled by the user, so it
				// stays until a failure or success event dismisses it.
				mProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.facebook_posting_ppp), true, false);
				break;
			case FAILED_POST:
				mProgressDialog.dismiss();
				// After a failure the share dialog stays open and only the progress dialog closes.
				Toast.makeText(getActivity(), getResources().getString(R.string.facebook_post_failed), Toast.LENGTH_SHORT).show();
				break;
			case SUCCESSFUL_POST:
				mProgressDialog.dismiss();
				Toast.makeText(getActivity(), getResources().getString(R.string.facebook_post_successful), Toast.LENGTH_SHORT).show();
				// On success the share dialog closes as well.
				dismiss();
				break;
			default:
				break;
		}
	}


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested on the window before the dialog's content is shown,
        // which is why it is done here and not later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Sets the enter and exit animation style on the window's current attributes.
        dialog.getWindow().getAttributes().windowAnimations= R.style.BookingFlowDialogAnimation;

        return dialog;
    }

	/**
	 * Shows the dialog only if no fragment with the given tag is already in the manager.
	 * @param manager
	 * @param tag
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		Fragment f = manager.findFragmentByTag(tag);
		if(f==null) {
			super.show(manager, tag);
		}
	}
}
