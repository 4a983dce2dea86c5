/*
 * Contract for asynchronously producing the icon bitmap for a given map marker.
 */
package com.cyridor.passenger.app.map.marker;

import android.graphics.Bitmap;

import com.cyridor.passenger.core.map.marker.Marker;

import io.reactivex.Single;

public interface MarkerBitmapGenerator {
    Single<Bitmap> getMarkerBitmap(Marker marker);
}
