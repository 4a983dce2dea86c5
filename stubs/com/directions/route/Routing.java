// Stand-in for the Google-Directions-Android library's Routing: a directions request through the given waypoints (first is the origin, last the destination).
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {
    private final TravelMode mTravelMode;
    private final List<LatLng> mWaypoints;
    private final String mKey;

    private Routing(Builder builder) {
        super(builder.mListener);
        mTravelMode = builder.mTravelMode;
        mWaypoints = builder.mWaypoints;
        mKey = builder.mKey;
    }

    @Override
    String constructURL() {
        StringBuilder url = new StringBuilder(DIRECTIONS_URL)
                .append("?origin=").append(point(mWaypoints.get(0)))
                .append("&destination=").append(point(mWaypoints.get(mWaypoints.size() - 1)))
                .append("&mode=").append(mTravelMode.mValue);
        if (mWaypoints.size() > 2) {
            StringBuilder via = new StringBuilder();
            for (LatLng waypoint : mWaypoints.subList(1, mWaypoints.size() - 1)) {
                via.append(via.length() == 0 ? "" : "|").append(point(waypoint));
            }
            url.append("&waypoints=").append(encode(via.toString()));
        }
        if (mKey != null) {
            url.append("&key=").append(encode(mKey));
        }
        return url.toString();
    }

    private static String point(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only mode, listener, waypoints and key can be set in this stub, while the library's builder
     * also has options such as alternative routes and roads to avoid.
     */
    public static class Builder {
        private TravelMode mTravelMode = TravelMode.DRIVING;
        private RoutingListener mListener;
        private List<LatLng> mWaypoints = new ArrayList<>();
        private String mKey;

        public Builder travelMode(TravelMode travelMode) {
            mTravelMode = travelMode;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            mListener = listener;
            return this;
        }

        public Builder waypoints(LatLng... points) {
            mWaypoints = new ArrayList<>(Arrays.asList(points));
            return this;
        }

        public Builder key(String key) {
            mKey = key;
            return this;
        }

        /**
         * Needs at least an origin and a destination.
         */
        public Routing build() {
            if (mWaypoints.size() < 2) {
                throw new IllegalArgumentException("Origin and destination are required");
            }
            return new Routing(this);
        }
    }
}
