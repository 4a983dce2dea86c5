/*
 * Runs on its own thread to turn a place autocomplete suggestion into a Location: it geocodes the
 * place id through the controller's proxy geocoder, builds the Location from the first result and
 * hands it back through the response handler, where Result adds the favorite.
 */
package com.cyridor.app.base.fragment.components;

import android.location.Address;

import com.cyridor.app.adapter.AddressSearchRecyclerAdapter;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geo.Location;

import java.util.List;

class AddressSearchBarController$AddressListCallback$FavoritePlaceRunnable implements Runnable {
   final AddressSearchBarController$AddressListCallback parent;
   final AddressSearchRecyclerAdapter.AddressSearch addressSearch;
   final AddressSearchRecyclerAdapter.Address addressToAdd;


   AddressSearchBarController$AddressListCallback$FavoritePlaceRunnable(AddressSearchBarController$AddressListCallback parent, AddressSearchRecyclerAdapter.AddressSearch addressSearch, AddressSearchRecyclerAdapter.Address addressToAdd) {
      this.parent = parent;
      this.addressSearch = addressSearch;
      this.addressToAdd = addressToAdd;
   }

   public void run() {
      Location location = null;

      try {
         List<Address> results = this.parent.controller.mGoogleProxyGeocoder.getFromLocationPlaceId(this.addressSearch.getPlaceAutocomplete().placeId.toString(), 6);
         // Only the first result is used; with none, location stays null and Result skips adding.
         if(results.size() > 0) {
            AddressLocation addressLocation = new AddressLocation(results.get(0));
            location = new Location();
            location.mName = addressLocation.stringify();
            // Coordinates go to FixCoords longitude first, as in AddressListCallback.
            location.mCoords = new FixCoords(addressLocation.getGeoPoint().getCoords().lon, addressLocation.getGeoPoint().getCoords().lat);
         }

         // Posted even when location is null; the handler runs Result on its own thread.
         this.parent.controller.mResponseHandler.post(new AddressSearchBarController$AddressListCallback$FavoritePlaceRunnable$Result(this, location));
      } catch (Exception e) {
         // Any failure shows the geocoder error and posts nothing, so no favorite is added.
         this.parent.controller.showProxyGeocoderError(e);
      }

   }
}
