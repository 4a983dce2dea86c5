// Stand-in for Google Play services' maps Polyline: a line kept by its map; each change asks the map to redraw.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String mId;
    private final Runnable mOnChange;
    private List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;

    /**
     * Made by the map, which redraws through onChange.
     */
    public Polyline(String id, PolylineOptions options, Runnable onChange) {
        mId = id;
        mOnChange = onChange;
        mPoints = new ArrayList<>(options.mPoints);
        mWidth = options.mWidth;
        mColor = options.mColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
        mOnChange.run();
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public String toString() {
        return "Polyline{" + mId + ", " + mPoints.size() + " points}";
    }
}
