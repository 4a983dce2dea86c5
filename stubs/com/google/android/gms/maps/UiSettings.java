// Stand-in for Google Play services' maps UiSettings: which gestures and controls the map allows (the stand-in's map view pans only while scroll gestures are on).
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mScrollGesturesEnabled = true;
    boolean mZoomGesturesEnabled = true;
    boolean mRotateGesturesEnabled = true;
    boolean mTiltGesturesEnabled = true;
    boolean mCompassEnabled = true;
    boolean mZoomControlsEnabled;
    boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
        mZoomGesturesEnabled = enabled;
        mRotateGesturesEnabled = enabled;
        mTiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
