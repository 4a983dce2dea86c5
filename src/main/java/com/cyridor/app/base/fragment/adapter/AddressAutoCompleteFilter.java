package com.cyridor.app.base.fragment.adapter;

import android.widget.Filter;

/**
 * A Filter bound to one SearchInfo; the constraint passed through the framework is ignored in
 * favour of the stored one.
 */
public abstract class AddressAutoCompleteFilter extends Filter {

	private AddressAutoCompleteAdapter.SearchInfo searchInfo;
	
	public AddressAutoCompleteFilter(AddressAutoCompleteAdapter.SearchInfo info) {
		this.searchInfo = info;
	}
	
	protected AddressAutoCompleteAdapter.SearchInfo getSearchInfo() {
		return searchInfo;
	}

	/**
	 * Throws if the SearchInfo given to the constructor was null.
	 */
	public void filter() {
		// use just my constraint
		super.filter(searchInfo.getConstraint());
	}
	
	abstract protected FilterResults performFiltering();
	
	protected FilterResults performFiltering(CharSequence constraint) {
		// ignore passed constraint and call instance method that uses my
		// constraint
		return performFiltering();
	}
	
	abstract protected void publishResults(FilterResults results);

	protected void publishResults(CharSequence constraint, FilterResults results) {
		
		// ignore passed constraint and call instance method that uses my
		// constraint
		publishResults(results);
		
	}
	
}
