/*
 * Switches the map search into the pickup-then-destination flow. It first tries to store the
 * current location but ignores an invalid name or coordinates, so the switch at the end happens
 * either way.
 */
package com.cyridor.app.base.fragment;

import android.view.View;

class MapSearchFragment$TwoStepFlowClickListener implements View.OnClickListener {
    final MapSearchFragment fragment;

    MapSearchFragment$TwoStepFlowClickListener(MapSearchFragment mapSearchFragment) {
        this.fragment = mapSearchFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            this.fragment.setLocation();
        } catch (MapSearchFragment$InvalidCoordsException e) {
        } catch (MapSearchFragment$InvalidNameException e2) {
        }
        this.fragment.setLocationType(false, MapSearchFragment$MapLocationType.FIRST_PICKUP_THEN_DESTINATION);
    }
}
