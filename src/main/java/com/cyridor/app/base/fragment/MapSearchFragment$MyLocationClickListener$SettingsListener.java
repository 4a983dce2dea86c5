/*
 * Positive-button handler for the enable-GPS prompt. It starts the system location source settings
 * screen from the owning listener's fragment's activity, so the user can turn location on.
 */
package com.cyridor.app.base.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class MapSearchFragment$MyLocationClickListener$SettingsListener implements DialogInterface.OnClickListener {
    final MapSearchFragment$MyLocationClickListener owner;

    MapSearchFragment$MyLocationClickListener$SettingsListener(MapSearchFragment$MyLocationClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.fragment.getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
