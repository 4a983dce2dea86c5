/*
 * Base dialog for booking steps: it removes the title bar, ignores taps outside the dialog, and
 * applies the booking-flow window animation. It also refuses to show a second copy while a
 * fragment with the same tag is in the manager.
 */
package com.cyridor.app.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.cyridor.app.base.CustomToolbar;
import com.cyridor.taxisaintjean.app.R;

public abstract class BookingDialogFragment extends DialogFragment {

  protected CustomToolbar mCustomToolbar;

  //=== v4.support.DialogFragment overrides ===
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog dialog = super.onCreateDialog(savedInstanceState);

    // requestFeature has to run before content is set, so it is applied here on the freshly built
    // dialog.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(false);

    dialog.getWindow().getAttributes().windowAnimations = R.style.BookingFlowDialogAnimation;

    return dialog;

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void show(FragmentManager manager, String tag) {

    // A fragment already registered under this tag counts as already shown, so the call is ignored
    // instead of stacking a duplicate.
    if (manager.findFragmentByTag(tag) == null) {
      super.show(manager, tag);
    }

  }

}
