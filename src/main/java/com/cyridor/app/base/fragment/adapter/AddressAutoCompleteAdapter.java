/*
 * Queues address text searches and runs them one at a time through an asynchronous geocoder,
 * reporting each result list to a callback tagged with the caller's search id. searchPlaces
 * appends a SearchInfo to the pending list and calls doPendingSearch, which starts the oldest
 * entry only while no search is current. When the geocoder answers, or when the text is empty, the
 * current search is cleared and doPendingSearch is called again, so the queue drains in arrival
 * order. Results are also stored in a map keyed by SearchInfo, whose equality looks only at the
 * search text.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;
import android.location.Address;

import com.google.android.gms.maps.model.LatLngBounds;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.geo.AsyncGeocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressAutoCompleteAdapter extends AutoCompleteAdapter {

    PlaceAutoCompleteCallback mCallback;
    private Context mContext;

    private List<Address> mResultList;

    private AsyncGeocoder mAsyncGeocoder;

    /**
     * Search in flight; null means the geocoder is idle and the next pending entry may start.
     */
    SearchInfo mCurrentSearchInfo = null;
    /**
     * First-in, first-out list of searches waiting to run; it is also the lock held while a search
     * is started.
     */
    private ArrayList<SearchInfo> mPendingSearchInfo = new ArrayList<>();
    /**
     * Keys compare by text only, so a later search for the same text replaces the earlier entry
     * whatever its bounds or id.
     */
    HashMap<SearchInfo, List<AddressLocation>> mPreviousResults = new HashMap<>();


    public AddressAutoCompleteAdapter(Context context, PlaceAutoCompleteCallback callback) {
        mContext = context;
        mCallback = callback;
        mAsyncGeocoder = new AsyncGeocoder(mContext);
    }

    /**
     * The constraint must be non-null because toString is called on it; searchId is handed back
     * unchanged with the results.
     */
    public void searchPlaces(CharSequence constraint, LatLngBounds bounds, final int searchId) {
        final SearchInfo searchInfo = new SearchInfo(constraint.toString(), bounds, searchId);

        synchronized (mPendingSearchInfo) {
            mPendingSearchInfo.add(searchInfo);
        }

        doPendingSearch();
    }

    final void doPendingSearch() {
        synchronized (mPendingSearchInfo) {
            // Start the oldest pending search once no search is running
            if (mCurrentSearchInfo == null && mPendingSearchInfo.size() > 0) {
                mCurrentSearchInfo = mPendingSearchInfo.remove(0);

                // Runs while holding the lock; an empty constraint calls doPendingSearch again,
                // which Java's reentrant monitor allows, so with pending "" then "Main" the empty
                // entry is dropped and "Main" starts at once.
                getAutocomplete(mCurrentSearchInfo);

            }
        }
    }

    public int getCount() {
        return (mResultList.size());
    }

    public Address getItem(int position) {
        return mResultList.get(position);
    }

    private void getAutocomplete(final SearchInfo info) {
        if (info.constraint != null && info.constraint.length() != 0) {

            AsyncGeocoder.Listener aListener = new AsyncGeocoder.Listener() {
                @Override
                public void onAddressFromLocation(Address address, Coords c, Object tag) {

                }

                @Override
                public void onAddressFromLocationName(List<Address> addresses, String locationName, Object tag) {
                    final List<AddressLocation> addressLocations = new ArrayList<>();

                    if (addresses != null && addresses.size() > 0) {
                        for (final Address address : addresses) {
                            addressLocations.add(new AddressLocation(address));
                        }
                    }

                    // A null or empty geocoder answer still reaches the callback, as an empty
                    // list, so a search with no matches is reported too.
                    mCallback.onResults(addressLocations, info.searchId);
                    mPreviousResults.put(info, addressLocations);

                    // Clearing the current search before calling doPendingSearch is what lets the
                    // next queued entry start.
                    mCurrentSearchInfo = null;
                    doPendingSearch();

                }
            };

            if (info.bounds != null) {
                // Coords takes longitude first, then latitude; both corners of the bounds are
                // passed so the geocoder gets the search box.
                final Coords southwestCoords = new Coords(info.bounds.southwest.longitude, info.bounds.southwest.latitude);
                final Coords northeastCoords = new Coords(info.bounds.northeast.longitude, info.bounds.northeast.latitude);

                mAsyncGeocoder.asyncFromLocationName(info.constraint, southwestCoords, northeastCoords, aListener, null);
            } else {
                mAsyncGeocoder.asyncFromLocationName(info.constraint, aListener, null);
            }

        } else {
            // Nothing to search for, let the next pending search run
            mCurrentSearchInfo = null;
            doPendingSearch();
        }
    }

    public interface PlaceAutoCompleteCallback {

        public void onResults(List<AddressLocation> list, int requestId);
    }

    public static class SearchInfo {

        String constraint;
        LatLngBounds bounds;
        int searchId;

        public SearchInfo(String constraint, LatLngBounds bounds, int searchId) {
            this.constraint = constraint;
            this.bounds = bounds;
            this.searchId = searchId;
        }

        @Override
        public int hashCode() {
            int hash = 1;
            // Only the text is hashed, matching equals: null text gives 31, and two infos with
            // "abc" hash the same whatever their bounds or id.
            hash = hash * 31 + (constraint == null ? 0 : constraint.hashCode());

            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            boolean equals = false;
            if (obj instanceof SearchInfo) {
                SearchInfo into = (SearchInfo) obj;
                // Equal when both texts are null or both are equal strings; bounds and searchId
                // are ignored. Objects that aren't SearchInfo fall back to identity comparison.
                equals = (into.constraint == null && constraint == null)
                        || (into.constraint != null && into.constraint.equals(constraint));
            } else {
                equals = super.equals(obj);
            }

            return equals;
        }

        public String getConstraint() {
            return constraint;
        }

        public LatLngBounds getBounds() {
            return bounds;
        }

        public int getSearchId() {
            return searchId;
        }

    }

}
