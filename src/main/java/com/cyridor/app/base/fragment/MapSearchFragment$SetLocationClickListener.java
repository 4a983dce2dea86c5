/*
 * Confirms the location picked on the map. Once setLocation succeeds, a pickup-then-destination
 * flow moves on to choosing the destination. Any other location type ends the search through the
 * result callback.
 */
package com.cyridor.app.base.fragment;

import android.view.View;

import com.cyridor.taxisaintjean.app.R;

class MapSearchFragment$SetLocationClickListener implements View.OnClickListener {
    final MapSearchFragment fragment;

    MapSearchFragment$SetLocationClickListener(MapSearchFragment mapSearchFragment) {
        this.fragment = mapSearchFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            this.fragment.setLocation();
            if (this.fragment.mLocationType == MapSearchFragment$MapLocationType.FIRST_PICKUP_THEN_DESTINATION) {
                this.fragment.setLocationType(false, MapSearchFragment$MapLocationType.DESTINATION);
            } else {
                this.fragment.mResultCallback.onFinished();
            }
        } catch (MapSearchFragment$InvalidCoordsException e) {
            // When setLocation throws, neither the step switch nor the callback runs; each invalid
            // case shows its own alert instead.
            this.fragment.showAlertDialog(this.fragment.getString(R.string._map_search_invalid_coords));
        } catch (MapSearchFragment$InvalidNameException e2) {
            this.fragment.showAlertDialog(this.fragment.getString(R.string._map_search_invalid_name));
        }
    }
}
