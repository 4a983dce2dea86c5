/*
 * Receives the actions of the address list rows and applies them through the controller: selecting
 * a row, saving it as a favorite, and deleting a recent or a favorite. Each action looks the row
 * up by adapter position and does nothing when no address is there. A search result needs a
 * Location before it can be saved, read directly from an address autocomplete result or geocoded
 * on a background thread for a place autocomplete result.
 */
package com.cyridor.app.base.fragment.components;

import com.cyridor.app.adapter.AddressSearchRecyclerAdapter;
import com.cyridor.app.base.fragment.adapter.AddressAutoCompleteAdapter;
import com.cyridor.app.base.fragment.adapter.PlaceAutoCompleteAdapter;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geo.Location;

class AddressSearchBarController$AddressListCallback implements AddressSearchRecyclerAdapter.AddressSearchRecyclerAdapterCallback {
   final AddressSearchBarController controller;


   AddressSearchBarController$AddressListCallback(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void selectedAddress(int index) {
      this.controller.selectAddress(index);
   }

   public void addFavorite(final int index) {
      final AddressSearchRecyclerAdapter.Address address = this.controller.mAddressesRecyclerAdapter.getAddressAtPosition(index);
      if(address != null) {
         Location location;
         // The type code decides how the Location is found: type 0 rows are cast to search
         // results, type 1 rows to recent ones that already hold a Location, and any other type
         // gets none.
         switch(address.getAddressType()) {
         case 0:
            this.controller.eventLogger.logSelectedResult();
            AddressSearchRecyclerAdapter.AddressSearch addressSearch = (AddressSearchRecyclerAdapter.AddressSearch)address;
            // When checkSessionStatus returns false the method stops without adding anything.
            if(this.controller.mApp.getFavoritesManager().checkSessionStatus(this.controller.mActivityContext)) {
               if(this.controller.mAutoCompleteAdapter instanceof AddressAutoCompleteAdapter) {
                  try {
                     AddressLocation addressLocation = addressSearch.getAddressLocation();
                     Location resolved = new Location();
                     resolved.mName = addressLocation.stringify();
                     resolved.mCoords = new FixCoords(addressLocation.getGeoPoint().getCoords().lon, addressLocation.getGeoPoint().getCoords().lat);
                     location = resolved;
                  } catch (IllegalStateException e) {
                     location = null;
                  }
               } else {
                  location = null;
                  if(this.controller.mAutoCompleteAdapter instanceof PlaceAutoCompleteAdapter) {
                     // the favorite is added once the place has been geocoded
                     (new Thread(new AddressSearchBarController$AddressListCallback$FavoritePlaceRunnable(this, addressSearch, address))).start();
                     return;
                  }
               }
               break;
            } else {
               return;
            }
         case 1:
            location = ((AddressSearchRecyclerAdapter.AddressRecent)address).getLocation();
            break;
         case 2:
         default:
            location = null;
         }

         // Reached for types 1 and 2, and for type 0 when the adapter is an
         // AddressAutoCompleteAdapter or neither adapter type.
         this.controller.addFavorite(address.getDescription(), location);
      }

   }

   public void removeRecent(int index) {
      // The row at index must be a recent address, or the cast fails.
      AddressSearchRecyclerAdapter.AddressRecent address = (AddressSearchRecyclerAdapter.AddressRecent)this.controller.mAddressesRecyclerAdapter.getAddressAtPosition(index);
      if(address != null) {
         this.controller.mApp.getRecentManager().removeRecent(address.getLocation());
         // The manager is updated first, then the row is dropped from the adapter and the search
         // view shown again.
         this.controller.mAddressesRecyclerAdapter.removeItem(index);
         this.controller.showSearch();
      }

   }

   public void removeFavorite(int index) {
      AddressSearchRecyclerAdapter.AddressFavorite address = (AddressSearchRecyclerAdapter.AddressFavorite)this.controller.mAddressesRecyclerAdapter.getAddressAtPosition(index);
      if(address != null) {
         // The row leaves the list only when the manager reports the favorite removed; otherwise
         // the list stays as it is.
         boolean removed = this.controller.mApp.getFavoritesManager().removeFavorite(this.controller.mActivityContext, address.getLocation());
         if(removed) {
            this.controller.mAddressesRecyclerAdapter.removeItem(index);
            this.controller.showSearch();
         }
      }

   }
}
