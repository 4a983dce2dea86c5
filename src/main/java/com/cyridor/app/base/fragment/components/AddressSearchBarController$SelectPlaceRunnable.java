/*
 * Runnable that turns a chosen autocomplete suggestion into a Location. It asks the proxy geocoder
 * for addresses by the suggestion's place id. The location takes its name from the suggestion's
 * description and its coordinates from the first result. A Result is then posted to the response
 * handler; any exception goes to showProxyGeocoderError instead, and no Result is posted.
 */
package com.cyridor.app.base.fragment.components;

import android.location.Address;

import com.cyridor.app.adapter.AddressSearchRecyclerAdapter;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geo.Location;

import java.util.List;

class AddressSearchBarController$SelectPlaceRunnable implements Runnable {
   final AddressSearchBarController controller;
   final AddressSearchRecyclerAdapter.AddressSearch addressSearch;


   AddressSearchBarController$SelectPlaceRunnable(AddressSearchBarController controller, AddressSearchRecyclerAdapter.AddressSearch addressSearch) {
      this.controller = controller;
      this.addressSearch = addressSearch;
   }

   public void run() {
      // Stays null when the geocoder returns an empty list.
      Location location = null;

      try {
         List<Address> results = this.controller.mGoogleProxyGeocoder.getFromLocationPlaceId(this.addressSearch.getPlaceAutocomplete().placeId.toString(), 6);
         if(results.size() > 0) {
            AddressLocation addressLocation = new AddressLocation(results.get(0));
            location = new Location();
            location.mName = (String)this.addressSearch.getPlaceAutocomplete().description;
            // FixCoords takes longitude before latitude here.
            location.mCoords = new FixCoords(addressLocation.getGeoPoint().getCoords().lon, addressLocation.getGeoPoint().getCoords().lat);
         }

         // Posted even when location is still null, so an empty result still closes the progress
         // dialog and resets the bar.
         this.controller.mResponseHandler.post(new AddressSearchBarController$SelectPlaceRunnable$Result(this, location));
      } catch (Exception e) {
         this.controller.showProxyGeocoderError(e);
      }

   }
}
