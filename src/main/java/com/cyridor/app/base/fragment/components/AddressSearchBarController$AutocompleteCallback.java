/*
 * Merges the answers of the local and global place searches into the controller's shared result
 * list. Each answer is told apart by its search id: local matches go to the front, global ones to
 * the end, and a result already in the list is not added again. A counter of pending searches
 * drops by one per answer; the answer that brings it to zero turns the list into rows for the
 * address adapter and stops the search animation.
 */
package com.cyridor.app.base.fragment.components;

import com.cyridor.app.adapter.AddressSearchRecyclerAdapter;
import com.cyridor.app.base.fragment.adapter.PlaceAutoCompleteAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class AddressSearchBarController$AutocompleteCallback implements PlaceAutoCompleteAdapter.PlaceAutoCompleteCallback {
   final AddressSearchBarController controller;


   AddressSearchBarController$AutocompleteCallback(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onResults(ArrayList<PlaceAutoCompleteAdapter.PlaceAutocomplete> results, int searchId) {
      // Locks the shared list so answers arriving together update it and the counter one at a
      // time.
      synchronized(this.controller.mSearchResults) {
         if(searchId == AddressSearchBarController.sSearchIdLocal) {
            // Reversing, then inserting each at index 0, keeps local order at the front: [A, B, C]
            // becomes [C, B, A], and the front inserts give A, B, C ahead of earlier entries. The
            // caller's list is reversed in place.
            Collections.reverse(results);
            Iterator<PlaceAutoCompleteAdapter.PlaceAutocomplete> localIterator = results.iterator();

            while(localIterator.hasNext()) {
               PlaceAutoCompleteAdapter.PlaceAutocomplete result = localIterator.next();
               if(!this.controller.mSearchResults.contains(result)) {
                  this.controller.mSearchResults.add(0, result);
               }
            }
         }

         if(searchId == AddressSearchBarController.sSearchIdGlobal) {
            Iterator<PlaceAutoCompleteAdapter.PlaceAutocomplete> globalIterator = results.iterator();

            while(globalIterator.hasNext()) {
               PlaceAutoCompleteAdapter.PlaceAutocomplete result = globalIterator.next();
               if(!this.controller.mSearchResults.contains(result)) {
                  this.controller.mSearchResults.add(result);
               }
            }
         }

         // An answer with any other search id adds nothing but still counts down.
         this.controller.mSearchesTotal -= 1;
         if(this.controller.mSearchesTotal == 0) {
            ArrayList<AddressSearchRecyclerAdapter.AddressSearch> addressSearches = new ArrayList<>();
            Iterator<PlaceAutoCompleteAdapter.PlaceAutocomplete> resultIterator = this.controller.mSearchResults.iterator();

            while(resultIterator.hasNext()) {
               PlaceAutoCompleteAdapter.PlaceAutocomplete result = resultIterator.next();
               addressSearches.add(new AddressSearchRecyclerAdapter.AddressSearch(result.description.toString(), null, result));
            }

            // With no results the adapter gets null; in both cases the list scrolls to the top
            // only when setSearchResults returns true.
            if(addressSearches.size() > 0) {
               if(this.controller.mAddressesRecyclerAdapter.setSearchResults(addressSearches)) {
                  this.controller.mAddressesRecyclerView.scrollToPosition(0);
               }
            } else if(this.controller.mAddressesRecyclerAdapter.setSearchResults(null)) {
               this.controller.mAddressesRecyclerView.scrollToPosition(0);
            }

            this.controller.stopSearchAnimation();
         }

         // Runs for every answer, not only the last one.
         this.controller.showSearch();
      }
   }
}
