/*
 * Confirm listener for the error dialog built by GeocoderErrorRunnable. Confirming dismisses that
 * dialog, and the destroyed notice is ignored.
 */
package com.cyridor.app.base.fragment.components;

import com.cyridor.app.base.dialog.CustomConfirmDialog;

class AddressSearchBarController$GeocoderErrorRunnable$DismissListener implements CustomConfirmDialog.ConfirmListener {
   final AddressSearchBarController$GeocoderErrorRunnable parent;
   /**
    * The dialog is passed in because the listener is set on it only after it is created, and it
    * must dismiss that same instance.
    */
   final CustomConfirmDialog customConfirmDialog;


   AddressSearchBarController$GeocoderErrorRunnable$DismissListener(AddressSearchBarController$GeocoderErrorRunnable parent, CustomConfirmDialog customConfirmDialog) {
      this.parent = parent;
      this.customConfirmDialog = customConfirmDialog;
   }

   public void OnConfirm() {
      this.customConfirmDialog.dismiss();
   }

   public void OnDestroyed() {}
}
