/*
 * Click listener that asks the map search fragment to add its current location as a favorite,
 * reading that location when the click happens.
 */
package com.cyridor.app.base.fragment;

import android.view.View;

class MapSearchFragment$AddFavoriteClickListener implements View.OnClickListener {
    final MapSearchFragment fragment;

    MapSearchFragment$AddFavoriteClickListener(MapSearchFragment mapSearchFragment) {
        this.fragment = mapSearchFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.addFavorite(this.fragment.mLocation);
    }
}
