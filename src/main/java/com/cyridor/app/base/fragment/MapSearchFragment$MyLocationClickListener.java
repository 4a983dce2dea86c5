/*
 * Moves the map to the device's last known location when tapped. Before that it checks, in order,
 * that GPS is enabled and that a usable fix exists.
 */
package com.cyridor.app.base.fragment;

import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.taxisaintjean.app.R;

class MapSearchFragment$MyLocationClickListener implements View.OnClickListener {
    final MapSearchFragment fragment;

    MapSearchFragment$MyLocationClickListener(MapSearchFragment mapSearchFragment) {
        this.fragment = mapSearchFragment;
    }

    @Override
    public void onClick(View v) {
        Location location = this.fragment.mApp.getLocationTracker().getLastKnownLocation();
        // GPS is checked first, so with GPS off the settings prompt appears even if an older
        // location is known.
        if (!this.fragment.mApp.getLocationTracker().isGPSEnabled()) {
            new AlertDialog.Builder(this.fragment.getActivity()).setTitle(null).setMessage(R.string._please_enable_gps).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(android.R.string.ok, new MapSearchFragment$MyLocationClickListener$SettingsListener(this)).setNegativeButton(android.R.string.cancel, new MapSearchFragment$MyLocationClickListener$CancelListener(this)).show();
        } else if (location == null || this.fragment.mApp.getLocationTracker().getFixQuality() != 0) {
            // Reached when there is no location or the tracker reports a fix quality other than 0.
            this.fragment.showAlertDialog(this.fragment.getString(R.string._unable_to_find_your_location));
        } else {
            // Coords takes longitude first, then latitude.
            this.fragment.moveToLocation(false, new Coords(location.getLongitude(), location.getLatitude()));
        }
    }
}
