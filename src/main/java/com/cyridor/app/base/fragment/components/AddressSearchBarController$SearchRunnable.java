/*
 * Runs one autocomplete query for the controller while holding the lock on its shared result list.
 * A non-empty query clears the old results, sends the query to whichever adapter type is installed
 * and starts the spinner. A null or empty query clears the displayed results, stops the spinner
 * and resizes the list instead.
 */
package com.cyridor.app.base.fragment.components;

import android.view.View;

import com.cyridor.app.base.fragment.adapter.AddressAutoCompleteAdapter;
import com.cyridor.app.base.fragment.adapter.PlaceAutoCompleteAdapter;

public class AddressSearchBarController$SearchRunnable implements Runnable {
   final AddressSearchBarController controller;
   private String query;


   public AddressSearchBarController$SearchRunnable(AddressSearchBarController controller, String query) {
      this.controller = controller;
      this.query = query;
   }

   public void run() {
      // Locking mSearchResults keeps one query from clearing the list while another runnable is
      // still dispatching.
      synchronized(this.controller.mSearchResults) {
         if(this.query != null && this.query.length() > 0) {
            this.controller.mSearchResults.clear();
            // Local searches take pre-decremented ids, so the first one sent is -2, then -3.
            if(this.controller.mAutoCompleteAdapter instanceof AddressAutoCompleteAdapter) {
               ((AddressAutoCompleteAdapter)this.controller.mAutoCompleteAdapter).searchPlaces(this.query, this.controller.mLocalBounds, --AddressSearchBarController.sSearchIdLocal);
            } else if(this.controller.mAutoCompleteAdapter instanceof PlaceAutoCompleteAdapter) {
               // Reset before each query, then raised to 1, because exactly one request goes out
               // per branch.
               this.controller.mSearchesTotal = 0;
               // Searches near the current location when bounds are known; otherwise it uses the
               // world box with a positive global id.
               if(this.controller.mLocalBounds != null) {
                  ++this.controller.mSearchesTotal;
                  this.controller.eventLogger.logAutocompleteRequest();
                  PlaceAutoCompleteAdapter placeAdapter = (PlaceAutoCompleteAdapter)this.controller.mAutoCompleteAdapter;
                  placeAdapter.searchPlaces(this.query, this.controller.mLocalBounds, null, --AddressSearchBarController.sSearchIdLocal);
               } else {
                  ++this.controller.mSearchesTotal;
                  this.controller.eventLogger.logAutocompleteRequest();
                  PlaceAutoCompleteAdapter placeAdapter = (PlaceAutoCompleteAdapter)this.controller.mAutoCompleteAdapter;
                  placeAdapter.searchPlaces(this.query, AddressSearchBarController.BOUNDS_WORLD, null, ++AddressSearchBarController.sSearchIdGlobal);
               }
            }

            this.controller.mSearchingTextMaterial.setVisibility(View.VISIBLE);
            this.controller.startSearchAnimation();
         } else {
            // The list is scrolled to the top only when the adapter reports that its contents
            // changed.
            if(this.controller.mAddressesRecyclerAdapter.setSearchResults(null)) {
               this.controller.mAddressesRecyclerView.scrollToPosition(0);
            }

            this.controller.stopSearchAnimation();
            // Resizes the panel to the recents and favorites left after the results were cleared;
            // this does nothing outside SEARCH.
            this.controller.showSearch();
         }

      }
   }
}
