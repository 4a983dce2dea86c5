/*
 * Editor-action listener that calls selectAddress(0) for either of two action ids, or for a key
 * event that matches one action and key code. Only those cases report the event as handled.
 */
package com.cyridor.app.base.fragment.components;

import android.view.KeyEvent;
import android.widget.TextView;

class AddressSearchBarController$SearchEditorActionListener implements TextView.OnEditorActionListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$SearchEditorActionListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      boolean handled = false;
      // The key test runs only when event is non-null, because editor actions may arrive without a
      // key event.
      if(actionId == 3 || actionId == 6 || event != null && event.getAction() == 0 && event.getKeyCode() == 66) {
         this.controller.selectAddress(0);
         handled = true;
      }

      return handled;
   }
}
