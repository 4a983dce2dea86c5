/*
 * Lets a back press leave any address bar state other than NORMAL: the state is reset to NORMAL
 * and the press is reported caught.
 */
package com.cyridor.app.base.fragment.components;

import com.cyridor.app.managers.InterfaceManager;

class AddressSearchBarController$BackButtonCatcher implements InterfaceManager.BackButtonCatcher {
   final AddressSearchBarController controller;


   AddressSearchBarController$BackButtonCatcher(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public boolean onCatchBackButton() {
      boolean caught;
      if(controller.mCurrentState != AddressSearchBarController$SearchBarState.NORMAL) {
         controller.setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
         caught = true;
      } else {
         // Already in NORMAL, the press is reported not caught and the state is left unchanged.
         caught = false;
      }

      return caught;
   }
}
