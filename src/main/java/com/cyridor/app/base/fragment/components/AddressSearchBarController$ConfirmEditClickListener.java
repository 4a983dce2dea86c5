/*
 * Confirms an address edit: the edited text goes to the controller's callback and the bar returns
 * to NORMAL, unless a warning is due first.
 */
package com.cyridor.app.base.fragment.components;

import android.content.SharedPreferences;
import android.view.View;

class AddressSearchBarController$ConfirmEditClickListener implements View.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$ConfirmEditClickListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(View view) {
      SharedPreferences pref = controller.mActivityContext.getSharedPreferences("edit_address", 0);
      // The warning shows only when the text differs from the location's edited name and
      // show_edit_warning is true or unset; then neither the callback nor the state change happens
      // here.
      if(!controller.mEditEditText.getText().toString().equals(controller.mLocation.getEditedName()) && pref.getBoolean("show_edit_warning", true)) {
         controller.showEditWarning();
      } else {
         controller.mCallback.onAddressEdited(controller.mEditEditText.getText().toString());
         controller.setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
      }

   }
}
