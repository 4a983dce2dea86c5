// Stand-in for Google Play services' maps BitmapDescriptor: a marker image, as a bitmap or a drawable resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    @Override
    public String toString() {
        return mBitmap != null ? "BitmapDescriptor{bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "}"
                : "BitmapDescriptor{resource " + mResourceId + "}";
    }
}
