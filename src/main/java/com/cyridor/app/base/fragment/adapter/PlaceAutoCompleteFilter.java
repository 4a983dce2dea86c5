/*
 * Adapts android.widget.Filter to searches described by a SearchInfo. filter() passes the stored
 * constraint, and the two-argument callbacks forward to argument-free abstract versions that read
 * the SearchInfo instead.
 */
package com.cyridor.app.base.fragment.adapter;

import android.widget.Filter;

public abstract class PlaceAutoCompleteFilter extends Filter {
    private PlaceAutoCompleteAdapter.SearchInfo searchInfo;

    public PlaceAutoCompleteFilter(PlaceAutoCompleteAdapter.SearchInfo searchInfoArg) {
        searchInfo = searchInfoArg;
    }

    protected PlaceAutoCompleteAdapter.SearchInfo getSearchInfo() {
        return searchInfo;
    }

    /**
     * Starts an asynchronous filtering run whose results arrive later through publishResults.
     */
    public void filter() {
        super.filter(this.searchInfo.getConstraint());
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return performFiltering();
    }

    protected abstract FilterResults performFiltering();

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        publishResults(results);
    }

    protected abstract void publishResults(FilterResults results);
}
