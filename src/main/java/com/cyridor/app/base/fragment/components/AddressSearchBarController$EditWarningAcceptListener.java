/*
 * Accept handler for the edit warning dialog. It commits the edit field's text through the
 * callback as it stands, returns the bar to NORMAL, and stores show_edit_warning as false in the
 * edit_address preferences.
 */
package com.cyridor.app.base.fragment.components;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AddressSearchBarController$EditWarningAcceptListener implements DialogInterface.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$EditWarningAcceptListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(DialogInterface dialog, int which) {
      controller.mCallback.onAddressEdited(controller.mEditEditText.getText().toString());
      controller.setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
      SharedPreferences pref = controller.mActivityContext.getSharedPreferences("edit_address", 0);
      // apply() saves the flag without waiting for the write to finish.
      pref.edit().putBoolean("show_edit_warning", false).apply();
   }
}
