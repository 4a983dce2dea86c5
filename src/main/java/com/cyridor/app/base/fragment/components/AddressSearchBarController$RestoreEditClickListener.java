/*
 * Click handler that resets the edit field to the location's name and then refreshes the edit
 * controls.
 */
package com.cyridor.app.base.fragment.components;

import android.view.View;

class AddressSearchBarController$RestoreEditClickListener implements View.OnClickListener {
   final AddressSearchBarController controller;


   AddressSearchBarController$RestoreEditClickListener(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void onClick(View view) {
      controller.mEditEditText.setText("");
      // With no name, the field is left empty rather than showing "null".
      if(controller.mLocation.getName() != null) {
         controller.mEditEditText.append(controller.mLocation.getName());
      }

      controller.refreshEditControls();
   }
}
