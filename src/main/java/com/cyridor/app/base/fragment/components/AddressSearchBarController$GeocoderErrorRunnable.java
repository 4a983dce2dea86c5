/*
 * Runnable that ends a failed location lookup. It cancels the pending progress runnable, hides the
 * ADDRESS_SEARCH progress dialog and returns the bar to NORMAL. It then shows an error dialog that
 * is dismissed on confirm.
 */
package com.cyridor.app.base.fragment.components;

import com.cyridor.app.base.dialog.CustomConfirmDialog;
import com.cyridor.taxisaintjean.app.R;

class AddressSearchBarController$GeocoderErrorRunnable implements Runnable {
   final AddressSearchBarController controller;


   AddressSearchBarController$GeocoderErrorRunnable(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void run() {
      // Removing the pending runnable first stops a progress dialog that has not been shown yet
      // from appearing after the error.
      this.controller.mProgressDialogHandler.removeCallbacks(this.controller.mProgressDialogRunnable);
      this.controller.mApp.getInterfaceManager().hideProgressDialog("ADDRESS_SEARCH");
      this.controller.setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
      final CustomConfirmDialog dialog = CustomConfirmDialog.newInstance(this.controller.mActivityContext.getString(R.string.Error), this.controller.mActivityContext.getString(R.string.Unable_to_get_location), null);
      dialog.setCallback(new AddressSearchBarController$GeocoderErrorRunnable$DismissListener(this, dialog));
      dialog.show(this.controller.mActivityContext.getSupportFragmentManager().beginTransaction(), "dialog");
   }
}
