/*
 * Click handler that toggles the bar between SEARCH and NORMAL. Entering SEARCH, whether from
 * NORMAL or from EDIT, also focuses the search field and opens the soft keyboard on it.
 */
package com.cyridor.app.base.fragment.components;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AddressSearchBarController$SearchButtonClickListener implements View.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$SearchButtonClickListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(View view) {
      if(controller.mCurrentState == AddressSearchBarController$SearchBarState.SEARCH) {
         controller.setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
      } else {
         controller.setCurrentState(AddressSearchBarController$SearchBarState.SEARCH);
         if(controller.mSearchEditText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)controller.mActivityContext.getSystemService("input_method");
            // The keyboard is shown only if requestFocus succeeded, so it is never opened for a
            // field that does not have focus.
            imm.showSoftInput(controller.mSearchEditText, 1);
         }
      }

   }
}
