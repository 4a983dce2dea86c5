/*
 * Dialog button listener whose click handler is empty, so nothing is committed and the bar's state
 * is left as it is.
 */
package com.cyridor.app.base.fragment.components;

import android.content.DialogInterface;

class AddressSearchBarController$EditWarningCancelListener implements DialogInterface.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$EditWarningCancelListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(DialogInterface dialog, int which) {}
}
