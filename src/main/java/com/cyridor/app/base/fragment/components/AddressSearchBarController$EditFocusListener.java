/*
 * Focus listener that hides the search keyboard when the controller's edit field loses focus.
 * Focus changes on any other view, and gaining focus, are ignored.
 */
package com.cyridor.app.base.fragment.components;

import android.view.View;

class AddressSearchBarController$EditFocusListener implements View.OnFocusChangeListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$EditFocusListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onFocusChange(View view, boolean hasFocus) {
      if(view.getId() == controller.mEditEditText.getId() && !hasFocus) {
         controller.hideSearchKeyboard();
      }

   }
}
