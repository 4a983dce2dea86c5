/*
 * Watches the edit field so that typing a newline commits the edit. The text, with every newline
 * removed, goes to the callback and the bar returns to NORMAL. Any other change only refreshes the
 * edit controls.
 */
package com.cyridor.app.base.fragment.components;

import android.text.Editable;
import android.text.TextWatcher;

class AddressSearchBarController$EditTextWatcher implements TextWatcher {
   final AddressSearchBarController controller;


   AddressSearchBarController$EditTextWatcher(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

   public void onTextChanged(CharSequence s, int start, int before, int count) {
      String text = this.controller.mEditEditText.getText().toString();
      if(text.contains("\n")) {
         // For example, "12 Main St\n" is reported as "12 Main St".
         this.controller.mCallback.onAddressEdited(this.controller.mEditEditText.getText().toString().replaceAll("\n", ""));
         this.controller.setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
      } else {
         this.controller.refreshEditControls();
      }

   }

   public void afterTextChanged(Editable s) {}
}
