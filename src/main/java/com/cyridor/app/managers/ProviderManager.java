/*
 * Runs provider searches and vehicle capability requests for the current booking and relays
 * results to registered listeners. updateProviders and updateProviderCaps read the booking,
 * compare it with a snapshot of the last request, and send a new request through ProviderService
 * only when something changed; otherwise they replay the current data to listeners. Responses
 * arrive in onResponseReceived and are routed by type to ProviderList or ProviderCapacities, which
 * call back the notify methods; onRequestFailed clears the list and resets part of the snapshot so
 * the next call retries. It also posts calls, ratings and suggestions and controls when a splash
 * may show.
 */
package com.cyridor.app.managers;

import android.content.Context;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.datatypes.Provider;
import com.cyridor.datatypes.ProviderCall;
import com.cyridor.datatypes.ProviderQuery;
import com.cyridor.datatypes.ProviderSuggestion;
import com.cyridor.datatypes.RideRating;
import com.cyridor.datatypes.ridepoint.Location;
import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.geo.GeoPoint;
import com.cyridor.geo.LocationTracker;
import com.cyridor.services.ProviderService;
import com.cyridor.services.ResponseListener;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderManager implements ResponseListener {
    public static final String TAG = "ProviderManager";

    /**
     * Snapshot of the inputs of the last provider query, compared by update to decide whether a
     * new query is needed.
     */
    private int lastBagsProviders;
    private int lastPassengersProviders;
    private Location lastFromProviders;
    private Location lastToProviders;
    private ProviderManager$ProviderCapacities$ProviderCapSummary lastVehicleTypeProviders;
    private String lastWhenText;
    /**
     * Both holders are created once and kept; only their contents change per response.
     */
    private ProviderManager$ProviderList mProviderList = new ProviderManager$ProviderList(this);
    private ProviderManager$ProviderCapacities mProviderCapacities = new ProviderManager$ProviderCapacities(this);

    Context mContext = null;
    private ProviderService mProviderService = new ProviderService();
    private List<ProviderManager$ProviderListener> mProviderProviderListeners = new ArrayList<>();
    private List<ProviderManager$VehicleTypesListener> mVehicleTypeListeners = new ArrayList<>();
    /**
     * Last sent provider query; ProviderList measures item distances from its location.
     */
    ProviderQuery mLastQuery = null;
    private LocationTracker mLocationTracker = null;
    private int mDebugQueryCount = 0;
    private BookingManager mBookingManager;
    private float lastDistance;
    private ClientSessionManager mSessionManager;
    /**
     * Positive values restrict the provider list to one company id or provider index; 0 applies no
     * filter.
     */
    int mCompanyId = 0;
    int mProviderIdx = 0;
    CyriDorAppBase mApp;

    /**
     * System.nanoTime deadline before which canSplash is false; 0 lets splashes through at once.
     */
    private long mNextSplashTime = 0;

    /**
     * Sends a caps request only when the pickup point moved since the last one, as decided in
     * updateCaps.
     */
    public boolean updateProviderCaps() {
        RidePoint from = mBookingManager.getRidePointFrom();
        RidePoint to = mBookingManager.getRidePointTo();
        return updateCaps(from, to);
    }

    public boolean updateProviders() {

        RidePoint from = mBookingManager.getRidePointFrom();
        RidePoint to = mBookingManager.getRidePointTo();

        ClientJob job = ClientJob.createDefault();
        // Route state 2 uses the route from the route updater; in any other state the job carries
        // just the pickup and, when it has a geo point, the destination coordinates.
        if (mBookingManager.getRouteUpdater().getRouteState() == 2) {
            job.mRoute = mBookingManager.getRouteUpdater().getRoute();
        } else {
            job.mRoute.mFrom = from.getLocation().getGeoPoint().getCoords();
            if (to.getLocation() != null && to.getLocation().getGeoPoint() != null) {
                job.mRoute.mTo = to.getLocation().getGeoPoint().getCoords();
            }
        }
        try {
            // Passenger and bag counts travel as JSON tags on the job extras, with the selected
            // vehicle type alongside; doProviderQuery reads these tags back into the stored query.
            JSONObject pax = new JSONObject();
            pax.put("passengers", mBookingManager.getPassengers());
            pax.put("bags", mBookingManager.getBags());

            if (mBookingManager.getVehicleType() != null) {
                job.getExtra().mVehicleType = mBookingManager.getVehicleType().type;
            }
            job.getExtra().setJsonTags(pax);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        job.mAccount.mSource = 18;
        // Returns whether a request was sent; false also covers an invalid pickup.
        boolean didQuery = update(from, to, job, mBookingManager.getWhenText());
        return didQuery;
    }

    public ProviderManager(Context context,
                           BookingManager bookingManager, ClientSessionManager sessionManager,
                           LocationTracker locationTracker) {
        // The context is cast to CyriDorAppBase, so any other context makes the constructor throw
        // ClassCastException.
        mApp = (CyriDorAppBase) context;
        mBookingManager = bookingManager;
        mSessionManager = sessionManager;
        mContext = context;
        mLocationTracker = locationTracker;
    }

    public ProviderManager$ProviderList getProviderList() {
        return mProviderList;
    }

    public ProviderManager$ProviderCapacities getProviderCapacities() {
        return mProviderCapacities;
    }

    @Override
    public void onResponseReceived(String type, Object context, JSONObject data) {
        // For query responses the list is rebuilt and listeners notified first, then the status
        // becomes OK; a null body or JSON error leaves the status as it was.
        if (type.equals("query")) {
            if (data != null) {
                try {
                    JSONObject respData = data.getJSONObject("data");
                    mProviderList.setProvidersFromJSONResponse(respData);
                    mProviderList.setStatus(ProviderManager$ProviderList.STATUS_OK);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equals("multiple")) {
            if (data != null) {
                try {
                    JSONObject respData = data.getJSONObject("data");
                    JSONArray providers = respData.getJSONArray("providers");
                    updateStoredProvidersFromJSONArray(providers);
                    notifyStoredProvidersUpdated();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equals("caps")) {
            try {
                // Loading is cleared before parsing and listeners are notified after the try, so a
                // null or malformed body still ends the loading state.
                mProviderCapacities.loading = false;
                if (data != null) {
                    JSONObject respData = data.getJSONObject("data");
                    mProviderCapacities.updateProviderCaps(respData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyVehicleTypesUpdate();
        }
    }

    /**
     * Picks a default vehicle type from the summaries: the first summary when none is selected
     * yet, replaced by the type 0 summary if one exists, which also stops the loop. Example:
     * summaries for types 3 and 0 with nothing selected set type 3, then type 0. With a type
     * already chosen and no type 0 summary, the choice is kept.
     */
    public void setDefaultVehicleType() {
        BookingManager bookingManager = mApp.getBookingManager();
        if (!mProviderCapacities.providerCapSummaries.isEmpty()) {
            for (final ProviderManager$ProviderCapacities$ProviderCapSummary def : mApp.getProviderManager().getProviderCapacities().providerCapSummaries) {
                if (bookingManager.getVehicleType() == null) {
                    bookingManager.setExtras(def, 1, 0, 0);
                }
                if (def.type == 0) {
                    bookingManager.setExtras(def, 1, 0, 0);
                    break;
                }
            }
        }
    }

    /**
     * Compares pickup, destination, passengers, bags, vehicle type, when text and route distance
     * with the snapshot; a location or vehicle type counts as changed when exactly one side is
     * null, or both are set and differ by distance or type id. A missing or invalid pickup sends
     * nothing and notifies no one.
     */
    public boolean update(RidePoint from, RidePoint to, ClientJob job, String whenText) {
        boolean didQuery = false;
        boolean mDidUpdate = false;
        if (from != null && from.getLocation() != null && from.getLocation().getGeoPoint().getCoords().isValid()) {
            mDidUpdate |= (hasNullMismatch(lastFromProviders, from.getLocation())
                    || (hasBothSet(lastFromProviders, from.getLocation())
                    && from.getLocation().getGeoPoint().distanceTo(lastFromProviders.getGeoPoint()) > 0));

            mDidUpdate |= (hasNullMismatch(lastToProviders, to.getLocation())
                    || (hasBothSet(lastToProviders, to.getLocation())
                    && to.getLocation().getGeoPoint().distanceTo(lastToProviders.getGeoPoint()) > 0));

            mDidUpdate |= lastPassengersProviders != mBookingManager.getPassengers();
            mDidUpdate |= lastBagsProviders != mBookingManager.getBags();

            mDidUpdate |= (hasNullMismatch(lastVehicleTypeProviders, mBookingManager.getVehicleType())
                    || (hasBothSet(lastVehicleTypeProviders, mBookingManager.getVehicleType())
                    && lastVehicleTypeProviders.type != mBookingManager.getVehicleType().type));

            // A null stored when text always counts as a change, so a null whenText queries on
            // every call.
            mDidUpdate |= lastWhenText == null || !lastWhenText.equals(whenText);
            // Without a route the stored distance is compared with 0, so it counts as unchanged
            // while no route exists.
            mDidUpdate |= mBookingManager.getRouteUpdater().getRoute() != null ?
                    lastDistance != mBookingManager.getRouteUpdater().getRoute().mDistance :
                    lastDistance != 0;
            // The snapshot is stored before the query is sent. A failed request clears part of
            // it, so the same inputs are queried again on the next call.
            if (mDidUpdate) {
                lastFromProviders = from.getLocation();
                lastToProviders = to.getLocation();
                lastPassengersProviders = mBookingManager.getPassengers();
                lastBagsProviders = mBookingManager.getBags();
                lastVehicleTypeProviders = mBookingManager.getVehicleType();
                lastWhenText = whenText;
                lastDistance = mBookingManager.getRouteUpdater().getRoute() != null ? mBookingManager.getRouteUpdater().getRoute().mDistance : 0;

                doProviderQuery(from, to, job, whenText);
                didQuery = true;
            } else {
                // Nothing changed, so listeners get the existing list again.
                notifyProvidersUpdated();
            }
        }
        return didQuery;
    }

    /**
     * True when exactly one argument is null.
     */
    private boolean hasNullMismatch(Object obj1, Object obj2) {
        return (obj1 == null && obj2 != null) || (obj1 != null && obj2 == null);
    }

    private boolean hasBothSet(Object obj1, Object obj2) {
        return obj1 != null && obj2 != null;
    }


    /**
     * Sets the list status to loading, which notifies listeners, then sends the query; the GPS
     * accuracy passed along is the distance between the pickup and the tracker's last known
     * location.
     */
    private void doProviderQuery(RidePoint from, RidePoint to, ClientJob job, String whenText) {
        if (from != null && from.getLocation().getGeoPoint().getCoords().isValid()) {
            mProviderList.setStatus(ProviderManager$ProviderList.STATUS_LOADING);
            float gpsAccuracy = from.getLocation().getGeoPoint().distanceTo(new GeoPoint(mLocationTracker.getLastKnownLocation()));

            ProviderQuery query = new ProviderQuery(mSessionManager.getClientId(), mSessionManager.getDeviceToken(), from, to, gpsAccuracy);

            mProviderService.queryProviders(query, job, whenText, 3, this);
            // The query is kept with its send time and the passenger, bag and vehicle type values
            // read back from the job tags.
            mLastQuery = query;
            mLastQuery.timestamp = System.nanoTime();

            try {
                mLastQuery.mPassengers = job.getExtra().getJsonTags().getInt("passengers");
                mLastQuery.mBags = job.getExtra().getJsonTags().getInt("bags");
                mLastQuery.mVehicleType = job.getExtra().mVehicleType;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDebugQueryCount++;
        }
    }

    /**
     * Only a moved pickup, or lastFrom cleared by a failed caps request, sends a new request; a
     * destination change alone does not. Otherwise both vehicle type and provider listeners are
     * notified with the current data.
     */
    public boolean updateCaps(RidePoint from, RidePoint to) {
        boolean didQuery = false;
        if (from != null && from.getLocation().getGeoPoint().getCoords().isValid()) {
            boolean mDidUpdate =
                    (lastFrom == null || from.getLocation().getGeoPoint().distanceTo(lastFrom.getGeoPoint()) > 0);
            if (mDidUpdate) {
                lastFrom = from.getLocation();
                doProviderCapsQuery(from, to);
                didQuery = true;
            } else {
                notifyVehicleTypesUpdate();
                notifyProvidersUpdated();
            }
        }
        return didQuery;
    }

    /**
     * Pickup of the last caps request, kept apart from the provider-query snapshot.
     */
    private Location lastFrom;

    private void doProviderCapsQuery(RidePoint from, RidePoint to) {
        if (from != null && from.getLocation().getGeoPoint().getCoords().isValid()) {
            // Caps are cleared and loading set before listeners are told, so they see an empty,
            // loading state until the response or failure arrives.
            mProviderCapacities.clearProviderCaps();
            mProviderCapacities.loading = true;
            notifyVehicleTypesUpdate();
            float gpsAccuracy = from.getLocation().getGeoPoint().distanceTo(new GeoPoint(mLocationTracker.getLastKnownLocation()));

            ProviderQuery query = new ProviderQuery(mSessionManager.getClientId(), mSessionManager.getDeviceToken(), from, to, gpsAccuracy);

            mProviderService.queryProviderCaps(query, 3, this);
        }
    }

    /**
     * The destination is sent only when it has a valid geo point; the timestamp is the device wall
     * clock, unlike the nanoTime values used elsewhere.
     */
    public void postProviderCall(RidePoint from, RidePoint to, Provider p, int listIndex, int callType) {
        ProviderCall call = new ProviderCall();
        call.providerId = p.mId;
        call.userDigest = mSessionManager.getDeviceToken();

        call.fromLocation = from.getLocation().getGeoPoint().getCoords();
        call.fromType = from.getLocation().getType();
        call.callType = callType;
        call.listIndex = listIndex;
        if (to != null && to.getLocation() != null && to.getLocation().getGeoPoint().getCoords().isValid()) {
            call.toLocation = to.getLocation().getGeoPoint().getCoords();
            call.toType = to.getLocation().getType();
        }
        call.localTimestamp = System.currentTimeMillis();
        mProviderService.postProviderCall(call, this);
    }

    public void postRideRating(RideRating rating) {
        rating.mUserDigest = mSessionManager.getDeviceToken();

        mProviderService.postRideRating(rating, this);
    }

    public void postProviderSuggestion(ProviderSuggestion suggestion) {
        mProviderService.postProviderSuggestion(suggestion, this);
    }

    /**
     * A listener is added at most once; notifications run in registration order.
     */
    public void addProviderListener(ProviderManager$ProviderListener listener) {
        if (mProviderProviderListeners.contains(listener) == false) {
            mProviderProviderListeners.add(listener);
        }
    }

    public void removeProviderListener(ProviderManager$ProviderListener listener) {
        mProviderProviderListeners.remove(listener);
    }

    public void addVehicleTypeListener(ProviderManager$VehicleTypesListener listener) {
        if (!mVehicleTypeListeners.contains(listener)) {
            mVehicleTypeListeners.add(listener);
        }
    }

    public void removeVehicleTypeListener(ProviderManager$VehicleTypesListener listener) {
        mVehicleTypeListeners.remove(listener);
    }


    final void refreshStoredProviders(List<ProviderManager$ProviderListItem> list) {

    }


    private void refreshStoredProvidersByIds(List<Long> ids) {
        if (ids.size() > 0) {
            try {
                mProviderService.getMultiple(ids, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests fresh data for one provider; the multiple response then notifies
     * onStoredProviderUpdate listeners.
     */
    public void refreshStoredProvider(long id) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(id);
        refreshStoredProvidersByIds(ids);
    }

    private void updateStoredProvidersFromJSONArray(JSONArray providers) {

    }


    /**
     * Listeners should not add or remove listeners from inside a callback, since the list is
     * walked with a for-each loop that can throw ConcurrentModificationException on change.
     */
    final void notifyProvidersUpdated() {
        for (ProviderManager$ProviderListener listener : mProviderProviderListeners) {
            listener.onProvidersListUpdated(mProviderList);
        }
    }

    final void notifyStatusUpdate() {
        for (ProviderManager$ProviderListener listener : mProviderProviderListeners) {
            listener.onListStatusUpdate(mProviderList.getStatus());
        }
    }

    private void notifyStoredProvidersUpdated() {
        for (ProviderManager$ProviderListener listener : mProviderProviderListeners) {
            listener.onStoredProviderUpdate();
        }
    }

    private void notifyVehicleTypesUpdate() {
        for (ProviderManager$VehicleTypesListener listener : mVehicleTypeListeners) {
            listener.onVehicleTypesUpdate();
        }
    }


    public int getQueryCount() {
        return mDebugQueryCount;
    }

    /**
     * Clears the current splash and blocks new ones for the given number of seconds; for 30 the
     * deadline is now plus 30,000,000,000 ns. A later query response can set a new splash index,
     * which canSplash allows only after the deadline.
     */
    public void blockSplash(long seconds) {
        mNextSplashTime = System.nanoTime() + 1000000000L * seconds;
        mProviderList.mSplashIndex = -1;
    }

    /**
     * True only with a non-empty list, a splash index of 0 or more and the block deadline passed.
     */
    public boolean canSplash() {
        return mProviderList.getItems().size() > 0
                && mProviderList.getSplashIndex() >= 0
                && mNextSplashTime < System.nanoTime();
    }

    @Override
    public void onRequestFailed(String type, Object o, int errorCode) {
        // Every failure, whatever its type, clears the provider list, reports a connection error,
        // shows a toast and ends caps loading.
        mProviderList.clearProviders();
        mProviderList.setStatus(ProviderManager$ProviderList.STATUS_CONNECTION_ERROR);
        if ("query".equals(type)) {
            lastWhenText = null;
        } else if ("caps".equals(type)) {
            lastFrom = null;
        }
        Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
        mProviderCapacities.loading = false;
        notifyVehicleTypesUpdate();
    }

    /**
     * Linear search by provider id in the current list; null when absent.
     */
    public ProviderManager$ProviderListItem getProviderItemById(long id) {
        for (ProviderManager$ProviderListItem item : mProviderList.mListItems) {
            if (item.mProvider != null && item.mProvider.mId == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Prefers an item matching both company id and provider index; if none, falls back to the
     * first item of that company in list order. Example: company 5 with items at index 1 and 2,
     * asked for index 9, returns the index 1 item.
     */
    public ProviderManager$ProviderListItem getProviderItemByCompanyIdAndPidx(long companyId, long pidx) {
        for (ProviderManager$ProviderListItem item : mProviderList.mListItems) {
            if (item.mProvider != null &&
                    item.mProvider.mDispatchId == companyId &&
                    item.mProvider.mIdx == pidx) {
                return item;
            }
        }
        for (ProviderManager$ProviderListItem item : mProviderList.mListItems) {
            if (item.mProvider != null &&
                    item.mProvider.mDispatchId == companyId) {
                return item;
            }
        }
        return null;
    }
}
