/*
 * Looks up place suggestions through the Google Places autocomplete API and runs the lookups one
 * at a time. searchPlaces queues a SearchInfo. doPendingSearch starts the oldest queued search
 * when none is in flight, through a PlaceAutoCompleteFilter whose performFiltering blocks on the
 * API on the Filter worker thread. publishResults then runs on the UI thread: it swaps
 * mResultList, reports non-empty results to the callback with the search id, caches the list per
 * SearchInfo and starts the next queued search. A null mCurrentSearchInfo is what lets the next
 * search start.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaceAutoCompleteAdapter
    extends AutoCompleteAdapter {
    private GoogleApiClient    mGoogleApiClient;
    ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();
    private Context              mContext;
    PlaceAutoCompleteCallback    mCallback;

    /**
     * The search in flight, or null when idle. It is set under the queue lock but cleared in
     * publishResults just before that calls doPendingSearch.
     */
    SearchInfo                    mCurrentSearchInfo    = null;
    private ArrayList<SearchInfo> mPendingSearchInfo    = new ArrayList<>();
    /**
     * Results keyed by SearchInfo, whose equality ignores searchId, so repeating a query with the
     * same text, bounds and filter overwrites the earlier entry.
     */
    HashMap<SearchInfo, ArrayList<PlaceAutocomplete>> mPreviousResults = new HashMap<>();

    public PlaceAutoCompleteAdapter(Context context, GoogleApiClient googleApiClient, PlaceAutoCompleteCallback callback) {
        mContext = context;
        mGoogleApiClient = googleApiClient;
        mCallback = callback;
    }

    public void searchPlaces(CharSequence constraint, LatLngBounds bounds, AutocompleteFilter filter, int searchId) {
        // The constraint is copied into a String, so later edits to a mutable CharSequence don't
        // alter the queued search; a null constraint throws NullPointerException here.
        SearchInfo searchInfo = new SearchInfo(constraint.toString(), bounds, filter, searchId);
        synchronized (mPendingSearchInfo) {
            mPendingSearchInfo.add(searchInfo);
        }
        // Starts at once if idle; otherwise this search waits until publishResults for the current
        // search calls doPendingSearch.
        doPendingSearch();
    }

    final void doPendingSearch() {
        synchronized (mPendingSearchInfo) {
            // Queued searches run oldest first and one at a time; e.g. typing "a", "ab", "abc"
            // quickly runs "a", then "ab", then "abc".
            if ((mCurrentSearchInfo == null) && (mPendingSearchInfo.size() > 0)) {
                mCurrentSearchInfo = mPendingSearchInfo.remove(0);
                // Each search gets its own filter carrying its SearchInfo, so the published
                // results stay tied to that search's id.
                getFilter(mCurrentSearchInfo).filter();
            }
        }
    }

    public int getCount() {
        // mResultList starts empty and is replaced only when results are published.
        return mResultList.size();
    }

    public PlaceAutocomplete getItem(int position) {
        // Positions index the latest published list; outside 0 to getCount()-1, ArrayList throws
        // IndexOutOfBoundsException.
        return mResultList.get(position);
    }

    private PlaceAutoCompleteFilter getFilter(SearchInfo searchInfo) {
        return new PlaceAutoCompleteFilter(searchInfo) {
                @Override
                protected FilterResults performFiltering() {
                    FilterResults filterResults = new FilterResults();
                    if (getSearchInfo().constraint != null) {
                        // Runs on the Filter's worker thread; the shared list is replaced only
                        // when results are published.
                        ArrayList<PlaceAutocomplete> resultList = getAutocomplete(getSearchInfo());
                        if (resultList != null) {
                            // The API successfully returned results.
                            filterResults.values = resultList;
                            filterResults.count = resultList.size();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(FilterResults results) {
                    ArrayList<PlaceAutocomplete> callbackArray;
                    // Failed searches (null from getAutocomplete) and empty ones both reach the
                    // else branch: the list empties, but the callback is not called.
                    if (results != null && results.count > 0) {
                        callbackArray = (ArrayList<PlaceAutocomplete>) results.values;
                        mResultList = callbackArray;
                        mCallback.onResults(callbackArray, getSearchInfo().searchId);
                    } else {
                        // No results; remember an empty list for this search.
                        callbackArray = new ArrayList<>();
                        mResultList = callbackArray;
                    }
                    // Every finished search is cached and cleared, success or not, so a failed
                    // lookup does not stall the queue.
                    mPreviousResults.put(getSearchInfo(), callbackArray);
                    mCurrentSearchInfo = null;
                    doPendingSearch();
                }
            };
    }

    /**
     * Returns null when the text is empty, the client is not connected or the API reports failure.
     * Otherwise it returns a list, possibly empty, holding the id, full text and place types of
     * each prediction.
     */
    final ArrayList<PlaceAutocomplete> getAutocomplete(SearchInfo searchInfo) {
        ArrayList<PlaceAutocomplete> returnedPredictions = null;
        if (searchInfo.constraint != null && searchInfo.constraint.length() != 0) {
            if (mGoogleApiClient.isConnected()) {
                // Submit the query to the autocomplete API and retrieve a PendingResult that will
                // contain the results when the query completes.
                PendingResult<AutocompletePredictionBuffer> results =
                        Places.GeoDataApi
                                .getAutocompletePredictions(mGoogleApiClient, searchInfo.constraint.toString(),
                                        searchInfo.bounds, searchInfo.filter);

                // This method should have been called off the main UI thread. Block and wait for at most 60s
                // for a result from the API.
                AutocompletePredictionBuffer predictionResults =
                        results.await(60, TimeUnit.SECONDS);

                // Confirm that the query completed successfully, otherwise return null
                final Status status = predictionResults.getStatus();
                if (!status.isSuccess()) {
                    // The prediction buffer is released on both the failure and success paths
                    // before returning.
                    predictionResults.release();
                } else {
                    Iterator<AutocompletePrediction> iterator = predictionResults.iterator();
                    returnedPredictions = new ArrayList<>(predictionResults.getCount());
                    while (iterator.hasNext()) {
                        AutocompletePrediction prediction = iterator.next();
                        // getFullText(null) gives the full text with no character styling applied.
                        returnedPredictions.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null), prediction.getPlaceTypes()));
                    }

                    // Buffer release
                    predictionResults.release();
                }
            }
        }
        return returnedPredictions;
    }

    public interface PlaceAutoCompleteCallback {
        public void onResults(ArrayList<PlaceAutocomplete> results, int id);
    }

    /**
     * A non-static inner class, so each instance holds a reference to its adapter; toString yields
     * the description text.
     */
    public class PlaceAutocomplete {
        public CharSequence	placeId;
        public CharSequence	description;
        public List<Integer>  placeTypes;

        PlaceAutocomplete(CharSequence placeId, CharSequence description, List placeTypes) {
            this.placeId = placeId;
            this.description = description;
            this.placeTypes = placeTypes;
        }

        @Override
        public String toString() {
            return description.toString();
        }

        @Override
        public boolean equals(Object o) {
            // Two suggestions are equal when both place id and description match; any other type
            // falls back to identity.
            if (o instanceof PlaceAutocomplete) {
                PlaceAutocomplete otherPlaceAuto = (PlaceAutocomplete) o;
                return otherPlaceAuto.placeId.equals(placeId) && otherPlaceAuto.description.equals(description);
            }

            return super.equals(o);
        }
    }

    public static class SearchInfo {
        String constraint;
        LatLngBounds bounds;
        AutocompleteFilter filter;
        int searchId;

        public SearchInfo(String constraint, LatLngBounds bounds, AutocompleteFilter filter, int searchId) {
            this.constraint = constraint;
            this.bounds = bounds;
            this.filter = filter;
            this.searchId = searchId;
        }

        /**
         * Combines constraint, bounds and filter with the usual 31 multiplier and leaves out
         * searchId to match equals; e.g. constraint "a" (hash 97) with null bounds and filter
         * gives 31*1+97=128, then 128*31=3968, then 3968*31=123008.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((constraint == null) ? 0 : constraint.hashCode());
            result = prime * result + ((bounds == null) ? 0 : bounds.hashCode());
            result = prime * result + ((filter == null) ? 0 : filter.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof SearchInfo) {
                SearchInfo otherSearchInfo = (SearchInfo) other;
                // Each field is compared null-safely: two nulls match, while one null against a
                // value does not.
                boolean sameConstraint = (otherSearchInfo.constraint == null && this.constraint == null) || (otherSearchInfo.constraint != null && otherSearchInfo.constraint.equals(this.constraint));
                boolean sameBounds = (otherSearchInfo.bounds == null && this.bounds == null) || (otherSearchInfo.bounds != null && otherSearchInfo.bounds.equals(this.bounds));
                boolean sameFilter = (otherSearchInfo.filter == null && this.filter == null) || (otherSearchInfo.filter != null && otherSearchInfo.filter.equals(this.filter));
                return sameConstraint && sameBounds && sameFilter;
            }

            return super.equals(other);
        }

        public String getConstraint() {
            return constraint;
        }

        public LatLngBounds getBounds() {
            return bounds;
        }

        public AutocompleteFilter getFilter() {
            return filter;
        }

        public int getSearchId() {
            return searchId;
        }
    }
}
