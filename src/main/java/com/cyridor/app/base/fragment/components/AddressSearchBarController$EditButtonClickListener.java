/*
 * Click handler that switches the address bar into EDIT and fills the edit field with the
 * location's edited name. It then opens the soft keyboard on the field and refreshes the edit
 * controls.
 */
package com.cyridor.app.base.fragment.components;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AddressSearchBarController$EditButtonClickListener implements View.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$EditButtonClickListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(View view) {
      // A click while already in EDIT does nothing, so text the user is typing is not overwritten.
      if(controller.mCurrentState != AddressSearchBarController$SearchBarState.EDIT) {
         controller.setCurrentState(AddressSearchBarController$SearchBarState.EDIT);
         // The field is cleared before the name is appended, so no earlier text remains in it.
         controller.mEditEditText.setText("");
         controller.mEditEditText.append(controller.mLocation.getEditedName());
         // The keyboard is asked for only if the field actually took focus.
         if(controller.mEditEditText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)controller.mActivityContext.getSystemService("input_method");
            imm.showSoftInput(controller.mEditEditText, 1);
         }

         controller.refreshEditControls();
      }

   }
}
