/*
 * Dialog button listener bound to an AddressSearchBarController. Its click handler is empty, so
 * the click leaves the controller unchanged.
 */
package com.cyridor.app.base.fragment.components;

import android.content.DialogInterface;

class AddressSearchBarController$DuplicateFavoriteOkListener implements DialogInterface.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$DuplicateFavoriteOkListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(DialogInterface dialog, int which) {}
}
