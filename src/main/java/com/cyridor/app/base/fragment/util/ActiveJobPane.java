/*
 * Fills an Android pane with the details of one ride job: its state, pickup and destination, fare,
 * schedule, trip distance and duration, passengers and bags, and the assigned vehicle and driver.
 * Callers run init with the pane's root view so every child view is looked up once and kept in
 * fields. They then store data through updateJob and setVehicleInfo and call refresh, which reads
 * those fields and sets text and visibility. refresh does nothing until updateJob has stored a
 * job. The driver avatar arrives later through a BookerManager callback that shows or hides the
 * tappable picture, and calling the driver goes through an ACTION_CALL intent that is first
 * checked against the installed activities.
 */
package com.cyridor.app.base.fragment.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyridor.app.activity.util.TextResUtils;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.dialog.DriverEnlargeDialog;
import com.cyridor.app.components.fontmaterial.TextMaterial;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.app.managers.MyJobsTracker;
import com.cyridor.app.managers.VehicleInfoMap;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.devicetracker.tariff.RideFare;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.geo.DistanceFormatter;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class ActiveJobPane
{
	/**
	 * Does nothing, so init must run before refresh or any callback can touch the view fields.
	 */
	public ActiveJobPane()
	{

	}

	CyriDorAppBase mApp;
	Context mParentContext;

	View mParentView;

	/**
	 * refresh returns without changes while this is null.
	 */
	ClientJob mJob;
	/**
	 * May be null; refresh then hides the callsign, vehicle id and vehicle label rows and skips
	 * all driver details.
	 */
	VehicleInfo mVehicleInfo;
	VehicleInfoMap.CompanyInfo mCompanyInfo;
	/**
	 * Taken from the job's extra by updateJob; refresh reads its "pname" entry when working out
	 * the company name.
	 */
	JSONObject mJobTags;

	LinearLayout mPaneActiveRideToLinearLayout;

	FrameLayout mSetDestinationFrameLayout;
	
	TextView mVehicleIdText, mVehicleCallsignText, mVehicleCompanyText;
	TextView mDriverText;
	TextView mFromText, mToText;
	TextMaterial mFromIcon, mRouteIcon, mToIcon;

	View mVehicleSeparator;
	TextView mVehicleTypeTextView;

	TextView mPassengerCountTextView;
	TextView mBagsCountTextView;
	
	View mRouteSeperator;
	TextView mStateText;

	ImageView mDriverImageView;
	LinearLayout mDriverFullView;
	TextMaterial mCallDriverButton;

	TextView mPhoneNumberText;

	TextView mPriceTitleTextView;
	TextView mPriceTextView;
	
	TextView mBookedTimeTextView, mBookedDateTextView;
	TextView mDurationPriceTextView;
	TextView mDistanceTextView;
	LinearLayout mFullPriceLinearLayout;

	LinearLayout mEstimatedPriceLinearLayout;
	TextView mEstimatedPriceTextView;
	TextView mEstimatedPriceTitleTextView;

	LinearLayout mPriceLinearLayout;
	LinearLayout mDurationLinearLayout;
	LinearLayout mDistanceLinearLayout;

	View mDriverSeparator;

	/**
	 * Each findViewById result is cached so refresh and the callbacks never search the tree for
	 * these views again. parentContext is later used for string resources, for the package
	 * manager, for starting the call activity, and it is cast to FragmentActivity when the avatar
	 * is tapped.
	 */
	public void init(Context parentContext, View parentView, CyriDorAppBase app)
	{
		mApp = app;
		mParentContext = parentContext;

		mParentView = parentView;

		mStateText = (TextView) mParentView.findViewById(R.id.pane_aride_state_txt);

		mFromText = (TextView) mParentView.findViewById(R.id.pane_aride_from_txt);
		mToText = (TextView) mParentView.findViewById(R.id.pane_aride_to_txt);

		mRouteSeperator = (View)mParentView.findViewById(R.id.fragment_track_ride_pane_route_separator);

		mFromIcon = (TextMaterial) mParentView.findViewById(R.id.fragment_track_ride_pane_pickup_icon);
		mRouteIcon = (TextMaterial) mParentView.findViewById(R.id.fragment_track_ride_pane_ride_icon);
		mToIcon = (TextMaterial) mParentView.findViewById(R.id.fragment_track_ride_pane_destination_icon);

		mVehicleCallsignText = (TextView) mParentView.findViewById(R.id.vinfo_callsign_tv);
		mVehicleIdText = (TextView) mParentView.findViewById(R.id.vinfo_vehicleid_tv);
		mVehicleCompanyText = (TextView) mParentView.findViewById(R.id.vinfo_company_tv);

		mVehicleSeparator = (View) mParentView.findViewById(R.id.fragment_track_ride_pane_vehicle_separator);
		mVehicleTypeTextView = (TextView) mParentView.findViewById(R.id.fragment_track_ride_pane_vehicle);

		mPassengerCountTextView = (TextView) mParentView.findViewById(R.id.fragment_track_ride_pane_passengers);
		mBagsCountTextView = (TextView) mParentView.findViewById(R.id.fragment_track_ride_pane_bags);

		mDriverText = (TextView) mParentView.findViewById(R.id.pane_activeride_driver_text);
		mPaneActiveRideToLinearLayout = (LinearLayout) mParentView.findViewById(R.id.pane_activeride_to_layout);
		mSetDestinationFrameLayout = (FrameLayout) mParentView.findViewById(R.id.setDestinationFrameLayout);

		mPhoneNumberText = (TextView) mParentView.findViewById(R.id.pane_activeride_driver_phone_number);
		mCallDriverButton = (TextMaterial) mParentView.findViewById(R.id.pane_activeride_call_driver_button);
		mDriverFullView = (LinearLayout) mParentView.findViewById(R.id.vinfo_driver_image_full);
		mDriverImageView = (ImageView) mParentView.findViewById(R.id.vinfo_driver_image);
		mDriverSeparator = (View) mParentView.findViewById(R.id.fragment_track_ride_pane_driver_separator);
		
		mFullPriceLinearLayout = (LinearLayout) mParentView.findViewById(R.id.fragment_track_ride_pane_price);

		mEstimatedPriceLinearLayout = (LinearLayout) mParentView.findViewById(R.id.estimatedPriceLinearLayout);
		mEstimatedPriceTextView = (TextView) mParentView.findViewById(R.id.estimatedPriceTextView);
		
		mPriceLinearLayout = (LinearLayout) mParentView.findViewById(R.id.priceLinearLayout);
		mPriceTextView = (TextView) mParentView.findViewById(R.id.priceTextView);
		
		mBookedTimeTextView = (TextView) mParentView.findViewById(R.id.fragment_track_ride_pane_time);
		mBookedDateTextView = (TextView) mParentView.findViewById(R.id.fragment_track_ride_pane_date);
		
		mDurationLinearLayout = (LinearLayout) mParentView.findViewById(R.id.durationLinearLayout);
		mDurationPriceTextView = (TextView) mParentView.findViewById(R.id.durationTextView);
		
		mDistanceLinearLayout = (LinearLayout) mParentView.findViewById(R.id.distanceLinearLayout);
		mDistanceTextView = (TextView) mParentView.findViewById(R.id.distanceTextView);
		
	}

	/**
	 * job must not be null because its extra is read at once; the tags are captured here, while
	 * refresh reads passengers and bags from the job's extra again.
	 */
	public void updateJob(final ClientJob job)
	{
		mJob = job;
		mJobTags = job.getExtra().getJsonTags();
	}

	/**
	 * Either argument may be null; both are passed as they are to VehicleInfoMap.getCompanyName
	 * during refresh.
	 */
	public void setVehicleInfo(VehicleInfo vinfo, VehicleInfoMap.CompanyInfo company)
	{
		mVehicleInfo = vinfo;
		mCompanyInfo = company;
	}

	/**
	 * Passed to BookerManager.getDriverAvatar from refresh; only the avatar-success callback
	 * changes the view, and the other three are empty.
	 */
	private BookerManager.DriverResponseHandler mDriverResponseHandler = new BookerManager.DriverResponseHandler()
	{

		@Override
		public void onGetDriverSuccess(final PubDriverInfo ddata)
		{

		}

		@Override
		public void onGetDriverFail(final int errorid)
		{

		}

		@Override
		public void onGetDriverAvatarSuccess(final String avatar)
		{
			// A null or empty avatar name only removes the click listener, so tapping cannot open
			// the enlarge dialog; the picture's visibility is left unchanged.
			if ((avatar != null) && (avatar.length() > 0))
			{
				// The full image URL is the configured base URL with the avatar name appended.
				final String url = CyriDorAppSettings.driverAvatarBaseURL + avatar;
				ImageLoader.getInstance().displayImage(url, mDriverImageView, mApp.getInterfaceManager().getDisplayImageOptions(), new ImageLoadingListener()
				{

					@Override
					public void onLoadingStarted(final String imageUri, final View view)
					{

					};

					@Override
					public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason)
					{
						// A failed load hides the picture block and drops its listener, so a stale
						// picture from an earlier driver is not left tappable.
						mDriverFullView.setOnClickListener(null);
						mDriverFullView.setVisibility(View.GONE);
					};

					@Override
					public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage)
					{
						// Only a loaded image makes the block visible; tapping it opens
						// DriverEnlargeDialog with the avatar name, which needs the parent context
						// to be a FragmentActivity.
						mDriverFullView.setVisibility(LinearLayout.VISIBLE);
						mDriverFullView.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								DriverEnlargeDialog.newInstance(avatar).show(((FragmentActivity) mParentContext).getSupportFragmentManager(), "dialog");
							}
						});
					};

					@Override
					public void onLoadingCancelled(final String imageUri, final View view)
					{

					};
				});
			}
			else
			{
				mDriverFullView.setOnClickListener(null);
			}
		}

		@Override
		public void onGetDriverAvatarFail(final int errorid)
		{

		}

	};

	/**
	 * Rebuilds the whole pane from the stored job, vehicle and company each time it is called, so
	 * any view it hides or shows must be set on every path to avoid leftovers from an earlier
	 * call.
	 */
	public void refresh()
	{
		if (mJob != null)
		{
			// The resource id is both the shown text and the key for later branches: closed, on
			// board (pob), canceled, and vehicle assigned or unassigned.
			int jobstateid = TextResUtils.getExtendedJobStateToResId(mJob.mState);
			mStateText.setText(jobstateid);

			mFromText.setText(mJob.mRoute.mFromText);
			mToText.setText(mJob.mRoute.mToText);

			RideFare fare = null;
			try
			{
				// The job's fare JSON is turned back into a string and mapped to RideFare; on an
				// IOException only a warning is logged and fare stays null.
				fare = CommonJSONMapper.get().readValue(mJob.getExtra().getJsonFare().toString(), RideFare.class);
			}
			catch (IOException e)
			{
				Log.w(ActiveJobPane.class.getName(), "Failed to get ride fare for job with ID " + mJob.mId);
			}

			// Both price rows start hidden so that at most one of them is shown below.
			mPriceLinearLayout.setVisibility(View.GONE);
			mEstimatedPriceLinearLayout.setVisibility(View.GONE);

			if (fare != null)
			{
				// Type 0 marks an estimate, prefixed with "~". For example type 0, currency "EUR",
				// price 12.5 gives "~ EUR 12.50"; any other type gives " EUR 12.50" with a leading
				// space. The decimal separator follows the default locale.
				boolean estimated = (fare.mType == 0);
				String priceText = String.format("%s %s %.2f", estimated ? "~" : "", fare.mCurrency, fare.mPrice);

				if (estimated)
				{
					mEstimatedPriceLinearLayout.setVisibility(View.VISIBLE);
					mEstimatedPriceTextView.setText(priceText);
				}
				else
				{
					mPriceLinearLayout.setVisibility(View.VISIBLE);
					mPriceTextView.setText(priceText);
				}
			}
			else
			{
				// Without a fare the whole price block is hidden.
				mFullPriceLinearLayout.setVisibility(View.GONE);
			}

			// An amount already paid replaces either fare row and is shown in the plain price row
			// with the fare's currency, or none. For example 15.0 paid without a fare shows "
			// 15.00".
			if (mJob.mAccount.mPricePaid > 0)
			{
				mPriceLinearLayout.setVisibility(View.GONE);
				mEstimatedPriceLinearLayout.setVisibility(View.GONE);

				String priceText = String.format("%s %.2f", fare != null ? fare.mCurrency : "", mJob.mAccount.mPricePaid);
				mPriceLinearLayout.setVisibility(View.VISIBLE);
				mPriceTextView.setText(priceText);

			}

			// A scheduled time of 0 means the ride is wanted as soon as possible. Otherwise the
			// time zone offset comes from the job's entry in the jobs tracker, or 0 if the job is
			// not tracked.
			if (mJob.mScheduledWhen != 0)
			{
				int tz = 0;
				MyJobsTracker.StampedJob tj = mApp.getBookerManager().getMyJobsTracker().getStampedJob(mJob.mId);
				if (tj != null)
				{
					tz = tj.mTimeZoneOffset;
				}
				mBookedTimeTextView.setText(TimeFormatter.jobWhenStringTime(mJob.mScheduledWhen, tz));
				mBookedDateTextView.setText(TimeFormatter.jobWhenStringDate(mJob.mScheduledWhen, tz));
			}
			else
			{
				mBookedTimeTextView.setText(mParentContext.getResources().getString(R.string.As_soon_as_possible));
				mBookedDateTextView.setText("");
			}

			// Distance and duration are shown only for closed jobs, and each one only when it has
			// a positive value.
			mDistanceLinearLayout.setVisibility(View.GONE);
			mDurationLinearLayout.setVisibility(View.GONE);

			// Distance & Duration Layout
			if (jobstateid == R.string.job_status_closed)
			{
				// mRoute was already read for the from and to text above, so the job must carry a
				// route before refresh is called.
				if (mJob.mRoute != null)
				{
					if (mJob.mRoute.mDistance > 0)
					{
						mDistanceLinearLayout.setVisibility(View.VISIBLE);
						mDistanceTextView.setText(DistanceFormatter.distanceToString(mJob.mRoute.mDistance));
					}
				}

				if (mJob.mStateTimes != null)
				{
					if (mJob.mStateTimes.mTimeDropOff > 0 && mJob.mStateTimes.mTimePickedUp > 0)
					{
						// Drop-off minus pickup time, divided by 1000 before formatting. For
						// example 1,500,000 becomes 1500 seconds; a zero or negative difference
						// shows nothing.
						long duration = mJob.mStateTimes.mTimeDropOff - mJob.mStateTimes.mTimePickedUp;

						if (duration > 0)
						{
							mDurationLinearLayout.setVisibility(View.VISIBLE);
							mDurationPriceTextView.setText(TimeFormatter.digitalDurationToString((int) (duration / 1000)));
						}
					}
				}
			}

			// Passengers and bags
			if (mJob.getExtra().getJsonTags().length() != 0)
			{
				// The second argument of Integer.toString is a radix; 0 is outside the allowed
				// range, so base 10 is used. optInt gives 0 for a missing key. When the tags
				// object is empty, both counts keep their previous text.
				mPassengerCountTextView.setText(Integer.toString(mJob.getExtra().getJsonTags().optInt("passengers"), 0));
				mBagsCountTextView.setText(Integer.toString(mJob.getExtra().getJsonTags().optInt("bags"), 0));
			}

			// The separator above distance and duration is hidden when neither row is shown.
			if ((mDistanceLinearLayout.getVisibility() == View.GONE) && (mDurationLinearLayout.getVisibility() == View.GONE))
			{
				View v = mParentView.findViewById(R.id.fragment_track_ride_pane_duration_separator);
				v.setVisibility(View.GONE);
			}

			mSetDestinationFrameLayout.setVisibility(View.GONE);

			// Without a destination, the route line, the destination icon and the destination row
			// are hidden and the set-destination prompt is shown instead. The checks below hide
			// the prompt again for rides with the passenger on board, for canceled rides, or when
			// the app setting turns destination setting off.
			if ((mJob.mRoute.mToText == null) || mJob.mRoute.mToText.isEmpty())
			{
				mRouteSeperator.setVisibility(View.GONE);
				mRouteIcon.setVisibility(View.GONE);
				mToIcon.setVisibility(View.GONE);

				mPaneActiveRideToLinearLayout.setVisibility(View.GONE);
				mSetDestinationFrameLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mPaneActiveRideToLinearLayout.setVisibility(View.VISIBLE);
				mSetDestinationFrameLayout.setVisibility(View.GONE);
			}

			if (jobstateid == R.string.job_state_pob)
			{
				mSetDestinationFrameLayout.setVisibility(View.GONE);
			}

			if (jobstateid == R.string.job_status_canceled)
			{
				mSetDestinationFrameLayout.setVisibility(View.GONE);
			}

			if (!CyriDorAppSettings.canSetDestination)
			{
				mSetDestinationFrameLayout.setVisibility(View.GONE);
			}

			// A null company name hides both the vehicle and driver layouts, whatever vehicle info
			// is stored.
			String cname = VehicleInfoMap.getCompanyName(mVehicleInfo, mJobTags.optString("pname"), mCompanyInfo);

			if (cname != null)
			{
				mParentView.findViewById(R.id.pane_aride_job_vehicle_layout).setVisibility(View.VISIBLE);
				mVehicleCompanyText.setText(cname);

				boolean hasDriver = false;

				if (mVehicleInfo != null)
				{
					mVehicleCallsignText.setText(mVehicleInfo.mCallsign);
					// The vehicle number gets a "#" only when the job has a non-zero company id.
					// For example number 42 gives "#42"; company id 0 gives an empty text.
					String vid = mJob.mCompanyId == 0 ? "" : ("#" + Integer.toString(mVehicleInfo.mNum));
					mVehicleIdText.setText(vid);

					if (mVehicleInfo.mDriver != null)
					{
						// An app setting chooses between the driver's full name and short name.
						String driverName = CyriDorAppSettings.driverFullLastName ? mVehicleInfo.mDriver.getFullDriverName() : mVehicleInfo.mDriver.getShortDriverName();
						mDriverText.setText(driverName);

						if ((mVehicleInfo.mDriver.mPhoneNumber != null) && (!mVehicleInfo.mDriver.mPhoneNumber.isEmpty()))
						{
							mPhoneNumberText.setText(mVehicleInfo.mDriver.mPhoneNumber);
							mPhoneNumberText.setVisibility(View.VISIBLE);

							// The call button is shown only when some activity can handle the call
							// intent for this number.
							if (isPhoneAvailable(mVehicleInfo.mDriver.mPhoneNumber))
							{
								mCallDriverButton.setOnClickListener(new View.OnClickListener()
								{
									public void onClick(View view)
									{
										// mVehicleInfo is read when the button is clicked, so the
										// number dialed is that of the vehicle stored at that
										// moment.
										callDriver(mVehicleInfo.mDriver.mPhoneNumber);
									}
								});
								mCallDriverButton.setVisibility(View.VISIBLE);
							}
							else
							{
								mCallDriverButton.setVisibility(View.GONE);
							}
						}
						else
						{
							mPhoneNumberText.setVisibility(View.GONE);
							mCallDriverButton.setVisibility(View.GONE);
						}

						if (CyriDorAppSettings.driverPicturesEnabled)
						{
							// The driver id is cast to int for the request, and the avatar result
							// comes back through mDriverResponseHandler.
							mApp.getBookerManager().getDriverAvatar((int) mVehicleInfo.mDriver.mId, this.mDriverResponseHandler);
						}

						hasDriver = true;
					}

				}

				// The vehicle label, callsign and id keep these values. The vehicle layout and its
				// separator are set again below.
				mParentView.findViewById(R.id.vehicleTextView).setVisibility(mVehicleInfo != null ? View.VISIBLE : View.GONE);
				mParentView.findViewById(R.id.pane_aride_job_vehicle_layout).setVisibility(mVehicleInfo != null ? View.VISIBLE : View.GONE);
				mVehicleCallsignText.setVisibility(mVehicleInfo != null ? View.VISIBLE : View.GONE);
				mVehicleIdText.setVisibility(mVehicleInfo != null ? View.VISIBLE : View.GONE);

				mParentView.findViewById(R.id.fragment_track_ride_pane_vehicle_separator).setVisibility(mVehicleInfo != null ? View.VISIBLE : View.GONE);

				// Both the assigned and the unassigned states count as still looking for a
				// vehicle.
				Boolean findingVehicle = false;

				if (jobstateid == R.string.job_vehicle_assigned)
				{
					findingVehicle = true;
				}

				if (jobstateid == R.string.job_vehicle_unassigned)
				{
					findingVehicle = true;
				}

				ProgressBar spinner3 = (ProgressBar) mParentView.findViewById(R.id.pane_aride_job_finding_driver_layout_progress);
				// Tints the spinner by multiplying its colors with a translucent grey; this runs
				// again on every refresh.
				spinner3.getIndeterminateDrawable().setColorFilter(0x44444444, PorterDuff.Mode.MULTIPLY);

				// Every optional section is hidden first, and exactly one of the two branches
				// below then shows its own set.
				mParentView.findViewById(R.id.pane_aride_job_status_layout).setVisibility(View.VISIBLE);

				mParentView.findViewById(R.id.fragment_track_ride_pane_vehicle_separator).setVisibility(View.GONE);
				mParentView.findViewById(R.id.pane_aride_job_vehicle_layout).setVisibility(View.GONE);
				mParentView.findViewById(R.id.pane_aride_job_duration_distance_layout).setVisibility(View.GONE);
				mParentView.findViewById(R.id.pane_aride_job_driver_layout).setVisibility(View.GONE);
				mParentView.findViewById(R.id.fragment_track_ride_pane_driver_separator).setVisibility(View.GONE);
				mParentView.findViewById(R.id.pane_aride_job_finding_driver_layout).setVisibility(View.GONE);

				// The finding-driver spinner is shown only for an as-soon-as-possible job that is
				// still looking for a vehicle and has neither bit of 0x30 set in its status. For
				// example, a status of 0x10 shows the vehicle layout instead.
				if ((findingVehicle) && (mJob.mScheduledWhen == 0) && ((mJob.mState.mStatus & 0x30) == 0))
				{
					mParentView.findViewById(R.id.pane_aride_job_finding_driver_layout).setVisibility(View.VISIBLE);
				}
				else
				{
					mParentView.findViewById(R.id.fragment_track_ride_pane_vehicle_separator).setVisibility(View.VISIBLE);
					mParentView.findViewById(R.id.pane_aride_job_vehicle_layout).setVisibility(View.VISIBLE);
					mParentView.findViewById(R.id.pane_aride_job_duration_distance_layout).setVisibility(View.VISIBLE);
					// Driver rows appear only when the vehicle had a driver in the block above.
					mParentView.findViewById(R.id.fragment_track_ride_pane_driver_separator).setVisibility(hasDriver ? View.VISIBLE : View.GONE);
					mParentView.findViewById(R.id.pane_aride_job_driver_layout).setVisibility(hasDriver ? View.VISIBLE : View.GONE);
				}

			}
			else
			{
				mParentView.findViewById(R.id.pane_aride_job_vehicle_layout).setVisibility(View.GONE);
				mParentView.findViewById(R.id.pane_aride_job_driver_layout).setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Asks the package manager for activities in the default category that resolve the same call
	 * intent callDriver would start; any match counts as available.
	 */
	private boolean isPhoneAvailable(String phoneNumber)
	{
		boolean isAvailable = false;
		Intent intent = getCallIntent(phoneNumber);

		PackageManager packageManager = mParentContext.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0)
		{
			isAvailable = true;
		}
		return isAvailable;
	}

	/**
	 * Any exception from starting the call is printed and swallowed, so a failed call leaves the
	 * pane as it is. ACTION_CALL needs the CALL_PHONE permission to place the call directly.
	 */
	final void callDriver(String number)
	{

		Intent intent = getCallIntent(number);

		try
		{
			mParentContext.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * The number is appended to "tel:" as given, with no encoding or trimming, and the same intent
	 * shape is used both for the availability check and for the call.
	 */
	@NonNull
	private Intent getCallIntent(String phoneNumber)
	{
		String uri = "tel:" + phoneNumber;
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(uri));
		return intent;
	}
}
