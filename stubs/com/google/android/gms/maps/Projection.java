// Stand-in for Google Play services' maps Projection: maps coordinates to the view's pixels linearly around the camera target.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng mTarget;
    private final double mDegreesPerPixel;
    private final float mCenterX;
    private final float mCenterY;
    private final int mWidth;
    private final int mHeight;

    /**
     * The target sits in the middle of the view less its padding.
     */
    Projection(LatLng target, float zoom, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        mTarget = target;
        mDegreesPerPixel = degreesPerPixel(zoom);
        mWidth = width;
        mHeight = height;
        mCenterX = paddingLeft + (width - paddingLeft - paddingRight) / 2f;
        mCenterY = paddingTop + (height - paddingTop - paddingBottom) / 2f;
    }

    /**
     * The world (360 degrees) is 256 pixels wide at zoom 0 and doubles with each zoom level.
     */
    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2.0, zoom));
    }

    PointF toScreen(LatLng point) {
        double dLng = point.longitude - mTarget.longitude;
        if (dLng >= 180.0) {
            dLng -= 360.0;
        } else if (dLng < -180.0) {
            dLng += 360.0;
        }
        // Latitude maps linearly here, unlike Google Maps, which uses the Mercator projection, so
        // points far from the target land off their true place.
        return new PointF((float) (mCenterX + dLng / mDegreesPerPixel),
                (float) (mCenterY - (point.latitude - mTarget.latitude) / mDegreesPerPixel));
    }

    LatLng fromScreen(float x, float y) {
        return new LatLng(mTarget.latitude - (y - mCenterY) * mDegreesPerPixel,
                mTarget.longitude + (x - mCenterX) * mDegreesPerPixel);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, mHeight), fromScreen(mWidth, 0)));
    }
}
