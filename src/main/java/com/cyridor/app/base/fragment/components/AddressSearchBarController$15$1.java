package com.cyridor.app.base.fragment.components;

import com.cyridor.app.base.dialog.CustomConfirmDialog;

class AddressSearchBarController$15$1 implements CustomConfirmDialog.ConfirmListener {
   final AddressSearchBarController$15 parent;
   final CustomConfirmDialog customConfirmDialog;


   AddressSearchBarController$15$1(AddressSearchBarController$15 parent, CustomConfirmDialog customConfirmDialog) {
      this.parent = parent;
      this.customConfirmDialog = customConfirmDialog;
   }

   /**
    * The only button dismisses the dialog. No other action follows.
    */
   public void OnConfirm() {
      this.customConfirmDialog.dismiss();
   }

   public void OnDestroyed() {}
}
