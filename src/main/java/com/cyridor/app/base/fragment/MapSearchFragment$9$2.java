package com.cyridor.app.base.fragment;

import android.content.DialogInterface;
import android.content.Intent;

class MapSearchFragment$9$2 implements DialogInterface.OnClickListener {
    final MapSearchFragment$9 owner;

    MapSearchFragment$9$2(MapSearchFragment$9 mapSearchFragment$9) {
        this.owner = mapSearchFragment$9;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the system location settings screen so the user can turn location on.
        this.owner.fragment.getActivity().startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
