/*
 * Posted to the controller's response handler by FavoritePlaceRunnable once geocoding ends; it
 * adds the favorite under the tapped address's description.
 */
package com.cyridor.app.base.fragment.components;

import com.cyridor.geo.Location;

class AddressSearchBarController$AddressListCallback$FavoritePlaceRunnable$Result implements Runnable {
   final AddressSearchBarController$AddressListCallback$FavoritePlaceRunnable parent;
   final Location finalLocation;


   AddressSearchBarController$AddressListCallback$FavoritePlaceRunnable$Result(AddressSearchBarController$AddressListCallback$FavoritePlaceRunnable parent, Location finalLocation) {
      this.parent = parent;
      this.finalLocation = finalLocation;
   }

   public void run() {
      // A null location means the geocoder returned no match, and then no favorite is added.
      if(this.finalLocation != null) {
         this.parent.parent.controller.addFavorite(this.parent.addressToAdd.getDescription(), this.finalLocation);
      }

   }
}
