/*
 * Touch listener that cancels the address search controller's current action on any touch. It
 * returns true, consuming the event so the touched view handles nothing further.
 */
package com.cyridor.app.base.fragment;

import android.view.MotionEvent;
import android.view.View;

class MapSearchFragment$FadeViewTouchListener implements View.OnTouchListener {
    final MapSearchFragment fragment;

    MapSearchFragment$FadeViewTouchListener(MapSearchFragment mapSearchFragment) {
        this.fragment = mapSearchFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.fragment.mAddressSearchController.cancelAction();
        return true;
    }
}
