package com.cyridor.app.base.fragment;

import android.content.DialogInterface;

/**
 * Cancel button of the enable-GPS dialog; it does nothing beyond the dialog's own dismissal.
 */
class MapSearchFragment$9$1 implements DialogInterface.OnClickListener {
    final MapSearchFragment$9 owner;

    MapSearchFragment$9$1(MapSearchFragment$9 mapSearchFragment$9) {
        this.owner = mapSearchFragment$9;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
