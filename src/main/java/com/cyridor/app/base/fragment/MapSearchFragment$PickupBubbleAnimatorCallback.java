/*
 * Keeps the pickup bubble button's clickability in step with its animation. Hiding makes it
 * unclickable, so taps on the hidden button do nothing, and showing restores clicks.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.fragment.util.PositionAnimatorCallback;

class MapSearchFragment$PickupBubbleAnimatorCallback implements PositionAnimatorCallback {
    final MapSearchFragment fragment;

    MapSearchFragment$PickupBubbleAnimatorCallback(MapSearchFragment mapSearchFragment) {
        this.fragment = mapSearchFragment;
    }

    @Override
    public void onHide() {
        this.fragment.mPickupBubbleButton.setClickable(false);
    }

    @Override
    public void onShow() {
        this.fragment.mPickupBubbleButton.setClickable(true);
    }
}
