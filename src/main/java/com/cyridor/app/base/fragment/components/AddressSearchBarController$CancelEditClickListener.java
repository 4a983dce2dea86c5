/*
 * A cancel tap returns the address bar to NORMAL without passing the edited text to mCallback,
 * unlike the confirm button.
 */
package com.cyridor.app.base.fragment.components;

import android.view.View;

class AddressSearchBarController$CancelEditClickListener implements View.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$CancelEditClickListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(View view) {
      this.controller.setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
   }
}
