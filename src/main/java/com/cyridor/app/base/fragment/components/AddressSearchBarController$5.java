package com.cyridor.app.base.fragment.components;

import android.view.View;

class AddressSearchBarController$5 implements View.OnFocusChangeListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$5(AddressSearchBarController controller) {
      this.controller = controller;
   }

   /**
    * Losing focus hides the keyboard.
    */
   public void onFocusChange(View view, boolean hasFocus) {
      if(view.getId() == controller.mSearchEditText.getId() && !hasFocus) {
         controller.hideSearchKeyboard();
      }

   }
}
