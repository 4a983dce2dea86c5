/*
 * Client-side booking front end: each public request method hands the call to a BookerService it
 * builds, and passes itself as the reply listener along with the caller's handler object. Most
 * methods first check that the session is open, but the driver, tracking-token and email-receipt
 * calls skip that check. Replies come back through handleSuccess or handleFailure, which map the
 * method name to a JSONBookerInterface method and pass parsed results to the handler cast to the
 * matching callback interface. Offer and booking submissions allow one at a time: a state flag
 * blocks a second submission until the reply to the first clears it. Booked and cancelled jobs are
 * also written into the MyJobsTracker, which the PendingTracker shares.
 */
package com.cyridor.app.managers;

import android.location.Location;
import android.util.Log;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.client.ClientAvatarResponse;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.rideback.RidebackJob;
import com.cyridor.common.data.rideshare.RideShareJoinRequest;
import com.cyridor.datatypes.ExistingJobsQuery;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.JobRating;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.devicetracker.datatypes.RideShareTicket;
import com.cyridor.devicetracker.protocol.json.JSONBookerInterface;
import com.cyridor.geo.LocationTracker;
import com.cyridor.services.BookerService;
import com.cyridor.web.ClientGenericHandler;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookerManager implements JSONResponseListener {
    private CyriDorAppBase mApp;
    ClientSessionManager mSessionManager;
    PendingTracker mPendingJobTracker;
    MyJobsTracker mMyJobsTracker;
    BookerService mBookerService;
    public List<RidebackJob> mRidebackJobs = new ArrayList<RidebackJob>();
    public List<ClientJob> mJobUpdates = new ArrayList<ClientJob>();
    public HashMap<Long, ClientJob> mJobVerifys = new HashMap<Long, ClientJob>();
    ExistingJobsQuery mLastQuery;
    private List<Listener> mExistingJobsListeners = new ArrayList<Listener>();
    LocationTracker mLocationTracker;

    /**
     * Construction order matters: the service is created first because both trackers take it, and
     * the PendingTracker also takes the MyJobsTracker, so that one must exist before it.
     */
    public BookerManager(CyriDorAppBase app, ClientSessionManager sessionManager,
                         NetErrorHandler netErrorHandler,
                         LiveManager liveManager, LocationTracker locationTracker) {
        mApp = app;
        mSessionManager = sessionManager;
        mBookerService = new BookerService(netErrorHandler);
        mMyJobsTracker = new MyJobsTracker(mSessionManager, mBookerService, netErrorHandler);
        mPendingJobTracker = new PendingTracker(mSessionManager, mBookerService, mMyJobsTracker, liveManager);
        mLocationTracker = locationTracker;
    }

    public static int REQUEST_STATE_NONE = 0;
    public static int REQUEST_STATE_SUBMITTING = 1;
    /**
     * Set by offerJob after the post and cleared only when a POST_OFFERJOB reply arrives, by
     * success or failure; the booking flag below follows the same cycle for POST_ADDJOB.
     */
    int mOfferRequestState = REQUEST_STATE_NONE;
    int mBookingRequestState = REQUEST_STATE_NONE;

    /**
     * Reflects the offer flag only, so a booking still in flight leaves this false.
     */
    public boolean isSubmitting() {
        return (mOfferRequestState == REQUEST_STATE_SUBMITTING);
    }

    /**
     * Returns an empty object when no location fix is known; with a fix it holds only "loc".
     * Longitude is passed before latitude because that is the FixCoords argument order. A
     * JSONException is printed and the object is returned without "loc".
     */
    JSONObject getJSONStats() {
        JSONObject json = new JSONObject();
        Location location = mLocationTracker.getLastKnownLocation();
        if (location != null) {
            try {
                json.put("loc", new FixCoords(location.getLongitude(), location.getLatitude()).toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Returns silently, without calling the handler, when the session is closed or an earlier
     * offer is still awaiting its reply. The handler has to reach handleSuccess as an
     * OfferResponseHandler or a ClientGenericHandler to be told anything.
     */
    public void offerJob(int companyId, int vehicleId, int offerId, ClientJob job, ClientGenericHandler handler) {
        if (!mSessionManager.isSessionOpen())
            return;
        if (mOfferRequestState != REQUEST_STATE_NONE) {
            return;
        }

        mBookerService.postOfferJob(offerId, job, companyId, vehicleId, getJSONStats(), this, handler);
        mOfferRequestState = REQUEST_STATE_SUBMITTING;
    }

    public void cancelOffer(int offerId, OfferResponseHandler handler) {
        if (!mSessionManager.isSessionOpen())
            return;
        mBookerService.postCancelOffer(offerId, this, handler);
    }

    /**
     * The reply is parsed in handleSuccess, which also updates MyJobsTracker with the cancelled
     * job before telling the handler.
     */
    public void cancelJob(long jobId, BookerResponseHandler handler) {
        if (!mSessionManager.isSessionOpen())
            return;
        mBookerService.postCancelJob(jobId, this, handler);
    }

    public void setRating(long jobId, int rating, String comment, RatingResponseHandler handler) {
        if (!mSessionManager.isSessionOpen())
            return;
        mBookerService.postSetJobRating(jobId, rating, comment, this, handler);
    }

    public void getRating(long jobId, RatingResponseHandler handler) {
        if (!mSessionManager.isSessionOpen())
            return;
        mBookerService.getJobRating(jobId, this, handler);
    }

    /**
     * Unlike the posting methods, no session check is made here or in getDriverAvatar.
     */
    public void getDriver(long jobId, DriverResponseHandler driverHandler) {
        mBookerService.getDriver(jobId, this, driverHandler);
    }

    public void getDriverAvatar(int driverId, DriverResponseHandler driverHandler) {
        mBookerService.getDriverAvatar(driverId, this, driverHandler);
    }

    /**
     * Uses its own listener rather than this class, so handleSuccess and handleFailure never see
     * this reply. The callback gets null when "track_url" is absent. The failure path returns 0 to
     * the service and drops the error code.
     */
    public void getJobTrackerToken(long jobId, final GetJobTrackerTokenCallback callback) {
        mBookerService.getJobTrackerToken(jobId, new JSONResponseListener() {

            @Override
            public void handleSuccess(String methodName, Object handler,
                                      JSONObject obj) {
                callback.onGetToken(obj.optString("track_url", null));
            }

            @Override
            public int handleFailure(String methodName, Object handler,
                                     int error) {
                callback.onGetTokenFailed();
                return 0;
            }
        }, null);
    }

    /**
     * The caller's listener receives the reply directly, bypassing this class's dispatch; no
     * session check is made.
     */
    public void postRequestEmailReceipt(long jobId, long receiptId, final JSONResponseListener handler) {
        mBookerService.postRequestEmailReceipt(jobId, receiptId, handler, null);
    }

    /**
     * Uses a flag separate from the offer flag, so an offer and a booking can be pending at the
     * same time. While a booking is pending, both overloads return without calling the handler.
     */
    public void book(JSONObject job, JSONObject extra, BookerResponseHandler handler) {
        if (!mSessionManager.isSessionOpen())
            return;
        if (mBookingRequestState != REQUEST_STATE_NONE) {
            return;
        }

        mBookerService.postAddJob(job, extra, getJSONStats(), this, handler);
        mBookingRequestState = REQUEST_STATE_SUBMITTING;
    }

    /**
     * Shares the booking flag with the shorter overload, so a call to either blocks both until the
     * POST_ADDJOB reply.
     */
    public void book(JSONObject job, JSONObject extra, JSONObject extra2, JSONObject extra3,
                     BookerResponseHandler handler) {
        if (!mSessionManager.isSessionOpen())
            return;
        if (mBookingRequestState != REQUEST_STATE_NONE) {
            return;
        }

        mBookerService.postAddJob(job, extra, extra2, extra3, getJSONStats(), this, handler);
        mBookingRequestState = REQUEST_STATE_SUBMITTING;
    }

    public PendingTracker getPendingTracker() {
        return mPendingJobTracker;
    }

    public MyJobsTracker getMyJobsTracker() {
        return mMyJobsTracker;
    }

    /**
     * Duplicates are detected with contains, that is by equals, so adding the same listener twice
     * keeps a single entry.
     */
    public void addExistingJobListener(Listener listener) {
        if (!mExistingJobsListeners.contains(listener)) {
            mExistingJobsListeners.add(listener);
        }
    }

    public void removeExistingJobListener(Listener listener) {
        mExistingJobsListeners.remove(listener);
    }

    public void verifyJob(long verifyEntry, long jobId, boolean verified, boolean blacklist,
                          BookerVerifySharedJobResponseHandler handler) {
        // The request body is built but not sent.
        try {
            JSONObject json = new JSONObject();
            json.put("verified", verified);
            if (verifyEntry != 0) {
                json.put("verify_entry", verifyEntry);
            }
            json.put("blacklist", blacklist);
            json.put("job_id", jobId);
        } catch (JSONException e) {
            Log.d("Error", "BookerManager verifyjob exception " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void handleSuccess(String methodName, Object httpHandler, JSONObject json) {
        // Method names with no case below fall through the switch, and the reply is ignored.
        JSONBookerInterface.Method method = JSONBookerInterface.Method.getFromName(methodName);
        switch (method) {
            case POST_OFFERJOB:
                try {
                    // The flag is cleared before parsing, so a reply without "offerid" still frees
                    // the next offer even though the handler is then never called.
                    mOfferRequestState = REQUEST_STATE_NONE;
                    int offerid = json.getInt("offerid");
                    // The offer tracker gets the id before the handler is notified, so the handler
                    // can already read it from there.
                    mPendingJobTracker.getOfferTracker().setOfferId(offerid);
                    // An OfferResponseHandler takes precedence. A ClientGenericHandler gets the
                    // whole reply with "success" set to true. Any other handler type gets no
                    // callback.
                    if (httpHandler != null && httpHandler instanceof OfferResponseHandler) {
                        ((OfferResponseHandler) httpHandler).onOfferSuccess(offerid);
                    } else if (httpHandler instanceof ClientGenericHandler) {
                        json.put("success", true);
                        ((ClientGenericHandler) httpHandler).onData(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case POST_ADDJOB:
                ClientJob postedJob = null;
                try {
                    // Cleared before parsing for the same reason as the offer flag: a malformed
                    // reply must not leave bookings blocked.
                    mBookingRequestState = REQUEST_STATE_NONE;
                    JSONObject jobJSON = json.getJSONObject("job");
                    postedJob = new ClientJob(jobJSON);
                    // optInt yields 0 for a missing key, so this flag tells a missing offset from
                    // a real zero; for example, a job without "tzo" gives tzoInfo false and tzo 0.
                    boolean tzoInfo = jobJSON.has("tzo");
                    int tzo = jobJSON.optInt("tzo");
                    // A reply without "ts" passes 0 as the timestamp.
                    long ts = json.optLong("ts", 0);
                    mMyJobsTracker.updateJob(postedJob, tzoInfo, tzo, ts, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The handler is told only when the job parsed. A reply without "job" leaves
                // postedJob null, so no callback of any kind is made.
                if (postedJob != null
                        && httpHandler != null && httpHandler instanceof BookerResponseHandler) {
                    ((BookerResponseHandler) httpHandler).onBookingSuccess(postedJob.mId);
                }
                break;
            case POST_CANCELJOB:
                ClientJob cancelJob = null;
                try {
                    JSONObject jobJSON = json.getJSONObject("job");
                    cancelJob = new ClientJob(jobJSON);
                    long ts = json.optLong("ts", 0);
                    // A cancel reply carries no time-zone data to the tracker, so the flag is
                    // false and the offset 0.
                    mMyJobsTracker.updateJob(cancelJob, false, 0, ts, true);
                    // Runs inside the try, so a reply that fails to parse produces no callback.
                    if (httpHandler != null && httpHandler instanceof BookerResponseHandler) {
                        ((BookerResponseHandler) httpHandler).onCancelSuccess(cancelJob.mId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case POST_SETJOBRATING: {
                // A reply without "job_id" reports job 0.
                if (httpHandler != null && httpHandler instanceof RatingResponseHandler) {
                    ((RatingResponseHandler) httpHandler).onSetRatingSuccess(json.optLong("job_id", 0));
                }
            }
            break;
            case GET_JOBRATING: {
                JobRating rating = null;
                try {
                    JSONObject ratingObj = json.getJSONObject("job_rating");
                    rating = JSONMapper.fromJSON(ratingObj, JobRating.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (httpHandler != null && httpHandler instanceof RatingResponseHandler) {
                    ((RatingResponseHandler) httpHandler).onGetRatingSuccess(rating);
                }
            }
            break;
            case GET_JOB_DRIVER: {
                // The driver handler is called only when "driver" parses into a PubDriverInfo; on
                // a JSONException it gets no callback at all.
                JSONObject driverObj = null;
                Log.d("TEST", "Got driver info " + json);
                try {
                    driverObj = json.getJSONObject("driver");
                    if (httpHandler != null && httpHandler instanceof DriverResponseHandler) {
                        ((DriverResponseHandler) httpHandler).onGetDriverSuccess(new PubDriverInfo(driverObj));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case GET_DRIVER_AVATAR: {
                String avatar = null;
                Log.d("TEST", "Got driver avatar " + json);
                try {
                    avatar = json.getString("avatar");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even when "avatar" was missing, in which case the handler receives null.
                if (httpHandler != null && httpHandler instanceof DriverResponseHandler) {
                    ((DriverResponseHandler) httpHandler).onGetDriverAvatarSuccess(avatar);
                }
            }
            break;
            case GET_FARE_RECEIPT: {
                FareReceipt receipt = null;
                try {
                    // A reply whose "receipt" cannot be read is reported as a failure with error
                    // code 0 rather than as a success.
                    receipt = JSONMapper.fromJSON(json.getJSONObject("receipt"), FareReceipt.class);
                    ((FareReceiptResponseHandler) httpHandler).onFareReceiptSuccess(receipt);
                } catch (JSONException e) {
                    ((FareReceiptResponseHandler) httpHandler).onFareReceiptFail(0);
                }
            }
            break;
        }
    }

    @Override
    public int handleFailure(String methodName, Object httpHandler, int error) {
        JSONBookerInterface.Method method = JSONBookerInterface.Method.getFromName(methodName);
        switch (method) {
            case POST_OFFERJOB:
                // The flag is cleared before the handler runs, so the handler may submit a new
                // offer at once.
                mOfferRequestState = REQUEST_STATE_NONE;
                if (httpHandler != null && httpHandler instanceof OfferResponseHandler) {
                    error = ((OfferResponseHandler) httpHandler).onOfferFailed(error);
                } else if (httpHandler instanceof ClientGenericHandler) {
                    // A generic handler reads the outcome from the reply: "success" false and the
                    // error code under "err".
                    try {
                        ((ClientGenericHandler) httpHandler).onData(new JSONObject().put("success", false).put("err", error));
                    } catch (JSONException e) {
                        ((ClientGenericHandler) httpHandler).onError();
                    }
                }
                break;
            case POST_ADDJOB:
                // Frees the booking guard before the handler runs, so a retry from inside
                // onBookingFail is accepted.
                mBookingRequestState = REQUEST_STATE_NONE;
                if (httpHandler != null && httpHandler instanceof BookerResponseHandler) {
                    error = ((BookerResponseHandler) httpHandler).onBookingFail(error);
                }
                break;
            case POST_SETJOBRATING:
                if (httpHandler != null && httpHandler instanceof RatingResponseHandler) {
                    ((RatingResponseHandler) httpHandler).onSetRatingFail(error);
                }
                break;
            case GET_JOBRATING:
                if (httpHandler != null && httpHandler instanceof RatingResponseHandler) {
                    ((RatingResponseHandler) httpHandler).onGetRatingFail(error);
                }
                break;
            case GET_JOB_DRIVER: {
                if (httpHandler != null && httpHandler instanceof DriverResponseHandler) {
                    Log.d("TEST", "Failed to get driver data " + error);
                    ((DriverResponseHandler) httpHandler).onGetDriverFail(error);
                }
            }
            break;
            case GET_DRIVER_AVATAR: {
                if (httpHandler != null && httpHandler instanceof DriverResponseHandler) {
                    Log.d("TEST", "Failed to get driver avatar " + error);
                    ((DriverResponseHandler) httpHandler).onGetDriverAvatarFail(error);
                }
            }
            break;
            case POST_CANCELJOB:
                if (httpHandler != null && httpHandler instanceof BookerResponseHandler) {
                    ((BookerResponseHandler) httpHandler).onCancelFail(error);
                }
                break;
            case GET_FARE_RECEIPT:
                if (httpHandler != null && httpHandler instanceof FareReceiptResponseHandler) {
                    ((FareReceiptResponseHandler) httpHandler).onFareReceiptFail(error);
                }
                break;
        }
        // Unhandled method names return the incoming code untouched.
        return error;
    }

    public interface Listener {
        public void onListStatusUpdate(int status);

        public void onStoredProviderUpdate();
    }

    /**
     * The int returned by onBookingFail becomes the value handleFailure hands back to the service.
     */
    public interface BookerResponseHandler {
        int onBookingFail(int error);
        void onBookingSuccess(long jobId);
        void onCancelFail(int error);
        void onCancelSuccess(long jobId);
        void onRouteUpdateFail(int error);
        void onRouteUpdateSuccess(long jobId);
        void onJoinJobSuccess(RideShareTicket ticket, ClientJob job);
    }

    /**
     * onOfferFailed's return likewise replaces the error code that handleFailure returns.
     */
    public interface OfferResponseHandler {
        int onOfferFailed(int error);
        void onOfferSuccess(int offerId);
    }

    public interface RatingResponseHandler {
        /**
         * Set rating success
         */
        void onSetRatingSuccess(long jobId);

        /**
         * Set rating fail
         */
        void onSetRatingFail(int error);

        /**
         * Get rating success
         *
         * @param rating null if the response held no readable rating
         */
        void onGetRatingSuccess(JobRating rating);

        /**
         * Get rating fail
         */
        void onGetRatingFail(int error);
    }

    /**
     * onGetToken may receive null when the reply lacked "track_url".
     */
    public interface GetJobTrackerTokenCallback {
        public void onGetToken(String trackUrl);

        public void onGetTokenFailed();
    }

    public interface DriverResponseHandler {
        void onGetDriverSuccess(PubDriverInfo driverInfo);

        void onGetDriverAvatarSuccess(String avatar);

        void onGetDriverFail(int error);

        void onGetDriverAvatarFail(int error);
    }

    public interface BookerAvatarResponseHandler {
        void onAvatarsSuccess(ClientAvatarResponse[] avatars);
        void onAvatarsFail(int error);
    }

    public interface BookerVerifySharedJobResponseHandler{
        void onVerifyJobSuccess();
        void onGetVerifyJobSuccess(RideShareJoinRequest joinRequest);
        void onVerifyJobFail(int error);
        void onGetVerifyJobFail(int error);
    }

    /**
     * Returns without calling the handler when the session is closed. The reply is dispatched
     * under GET_FARE_RECEIPT, where the handler is cast to this interface.
     */
    public void getFareReceipt(long jobId, long receiptId, FareReceiptResponseHandler handler){
        if (!mSessionManager.isSessionOpen())
            return;
        mBookerService.getFareReceipt(jobId,receiptId,this,handler);
    }

    public interface FareReceiptResponseHandler{
        void onFareReceiptFail(int error);
        void onFareReceiptSuccess(FareReceipt fareReceipt);
    }
}
