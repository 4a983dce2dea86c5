/*
 * Touch listener that hides the search keyboard on any touch of the list.
 */
package com.cyridor.app.base.fragment.components;

import android.view.MotionEvent;
import android.view.View;

class AddressSearchBarController$ListTouchListener implements View.OnTouchListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$ListTouchListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public boolean onTouch(View view, MotionEvent event) {
      this.controller.hideSearchKeyboard();
      // Returning false leaves the touch unconsumed, so the list still scrolls and handles taps.
      return false;
   }
}
