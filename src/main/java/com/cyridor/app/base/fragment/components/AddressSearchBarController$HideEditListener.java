/*
 * Listener for the hide animation of the edit view. When the animation ends, the view is set to
 * GONE unless the bar has gone back into EDIT in the meantime.
 */
package com.cyridor.app.base.fragment.components;

import android.animation.Animator;
import android.view.View;

class AddressSearchBarController$HideEditListener implements Animator.AnimatorListener {
   final AddressSearchBarController controller;
   final View myView;


   AddressSearchBarController$HideEditListener(AddressSearchBarController controller, View myView) {
      this.controller = controller;
      this.myView = myView;
   }

   public void onAnimationStart(Animator animator) {}

   public void onAnimationEnd(Animator animator) {
      // This check keeps a quick return to EDIT from hiding the view it needs.
      if(this.controller.mCurrentState != AddressSearchBarController$SearchBarState.EDIT) {
         this.myView.setVisibility(View.GONE);
      }

   }

   /**
    * A cancelled Animator still calls onAnimationEnd afterwards, so the state check there covers
    * cancellation too.
    */
   public void onAnimationCancel(Animator animator) {}

   public void onAnimationRepeat(Animator animator) {}
}
