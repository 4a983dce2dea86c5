/*
 * Negative-button handler for the enable-GPS prompt. It does nothing itself, and the alert dialog
 * closes on the button click as usual.
 */
package com.cyridor.app.base.fragment;

import android.content.DialogInterface;

class MapSearchFragment$MyLocationClickListener$CancelListener implements DialogInterface.OnClickListener {
    final MapSearchFragment$MyLocationClickListener owner;

    MapSearchFragment$MyLocationClickListener$CancelListener(MapSearchFragment$MyLocationClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
