package com.cyridor.app.base.fragment.components;

import com.cyridor.geo.Location;

class AddressSearchBarController$17$1$1 implements Runnable {
   final AddressSearchBarController$17$1 parent;
   final Location finalLocation;


   AddressSearchBarController$17$1$1(AddressSearchBarController$17$1 parent, Location finalLocation) {
      this.parent = parent;
      this.finalLocation = finalLocation;
   }

   public void run() {
      if(this.finalLocation != null) {
         // This runs on the main thread. A location that could not be resolved adds nothing.
         this.parent.parent.controller.addFavorite(this.parent.addressToAdd.getDescription(), this.finalLocation);
      }

   }
}
