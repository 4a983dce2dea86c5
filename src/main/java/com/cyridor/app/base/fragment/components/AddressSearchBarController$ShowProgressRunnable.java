/*
 * Runnable that shows the Finding_location progress dialog under the tag ADDRESS_SEARCH. The
 * result and error runnables remove it if it is still pending and hide the dialog by that same
 * tag.
 */
package com.cyridor.app.base.fragment.components;

import com.cyridor.taxisaintjean.app.R;

class AddressSearchBarController$ShowProgressRunnable implements Runnable {
   final AddressSearchBarController controller;


   AddressSearchBarController$ShowProgressRunnable(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void run() {
      controller.mApp.getInterfaceManager().showProgressDialog("ADDRESS_SEARCH", controller.mActivityContext.getString(R.string.Finding_location), false, null, "\uf1c3");
   }
}
