// Stand-in for Google Play services' maps CameraUpdate: one change of the camera, applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract void apply(GoogleMap map);
}
