/*
 * Relays address search bar events to the map search fragment. A picked location sets the
 * fragment's name and coordinates and moves the map there, and typed text is stored as the edited
 * address. Gaining focus locks the view; losing it unlocks the view and refreshes it.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.fragment.components.AddressSearchBarController$AddressSearchCallback;
import com.cyridor.geo.Location;

class MapSearchFragment$AddressBarCallback implements AddressSearchBarController$AddressSearchCallback {
    final MapSearchFragment fragment;

    MapSearchFragment$AddressBarCallback(MapSearchFragment mapSearchFragment) {
        this.fragment = mapSearchFragment;
    }

    @Override
    public void onLocationSelected(Location location) {
        this.fragment.setNameAndCoords(location.mName, location.mCoords.toCoords());
        this.fragment.moveToLocation(true, location.mCoords.toCoords());
    }

    @Override
    public void onAddressEdited(String str) {
        this.fragment.setEditedAddress(str);
    }

    @Override
    public void onAddressBarFocusChange(boolean hasFocus) {
        if (hasFocus) {
            this.fragment.lockView();
            return;
        }
        this.fragment.unlockView();
        this.fragment.refresh();
    }
}
