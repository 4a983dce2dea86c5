/*
 * Empties the address bar's search field on tap; the bar's state is left as it was.
 */
package com.cyridor.app.base.fragment.components;

import android.view.View;

class AddressSearchBarController$ClearSearchClickListener implements View.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$ClearSearchClickListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(View view) {
      controller.mSearchEditText.setText("");
   }
}
