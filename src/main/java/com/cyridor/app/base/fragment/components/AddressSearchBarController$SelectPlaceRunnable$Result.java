/*
 * Runnable posted through the response handler with the looked-up location. It passes the location
 * to the callback only when it is non-null. Then, in every case, it cancels and hides the progress
 * dialog and returns the bar to NORMAL.
 */
package com.cyridor.app.base.fragment.components;

import com.cyridor.geo.Location;

class AddressSearchBarController$SelectPlaceRunnable$Result implements Runnable {
   final AddressSearchBarController$SelectPlaceRunnable parent;
   final Location finalLocation;


   AddressSearchBarController$SelectPlaceRunnable$Result(AddressSearchBarController$SelectPlaceRunnable parent, Location finalLocation) {
      this.parent = parent;
      this.finalLocation = finalLocation;
   }

   public void run() {
      // Null means the geocoder returned no address; the dialog is still closed below.
      if(this.finalLocation != null) {
         this.parent.controller.mCallback.onLocationSelected(this.finalLocation);
      }

      this.parent.controller.mProgressDialogHandler.removeCallbacks(this.parent.controller.mProgressDialogRunnable);
      this.parent.controller.mApp.getInterfaceManager().hideProgressDialog("ADDRESS_SEARCH");
      this.parent.controller.setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
   }
}
