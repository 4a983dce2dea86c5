/*
 * Focus listener that hides the search keyboard when the controller's search field loses focus.
 * Focus changes on any other view, and gaining focus, are ignored.
 */
package com.cyridor.app.base.fragment.components;

import android.view.View;

class AddressSearchBarController$SearchFocusListener implements View.OnFocusChangeListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$SearchFocusListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onFocusChange(View view, boolean hasFocus) {
      if(view.getId() == controller.mSearchEditText.getId() && !hasFocus) {
         controller.hideSearchKeyboard();
      }

   }
}
