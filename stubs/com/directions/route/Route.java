// Stand-in for the Google-Directions-Android library's Route: one route of a directions answer, as the points of its steps.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private final List<LatLng> mPoints = new ArrayList<>();
    // metres, summed over the legs
    int mDistanceValue;

    void addPoint(LatLng point) {
        if (mPoints.isEmpty() || !mPoints.get(mPoints.size() - 1).equals(point)) {
            mPoints.add(point);
        }
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }
}
