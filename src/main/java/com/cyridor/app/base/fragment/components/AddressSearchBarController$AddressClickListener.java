/*
 * Tapping the address bar switches the controller to SEARCH and, when its search field takes
 * focus, asks the input method manager to show the keyboard for it; a tap while already searching
 * does nothing.
 */
package com.cyridor.app.base.fragment.components;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AddressSearchBarController$AddressClickListener implements View.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$AddressClickListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(View view) {
      if(controller.mCurrentState != AddressSearchBarController$SearchBarState.SEARCH) {
         controller.setCurrentState(AddressSearchBarController$SearchBarState.SEARCH);
         // requestFocus returns false when the field cannot take focus, and the keyboard is then
         // not requested.
         if(controller.mSearchEditText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)controller.mActivityContext.getSystemService("input_method");
            imm.showSoftInput(controller.mSearchEditText, 1);
         }
      }

   }
}
