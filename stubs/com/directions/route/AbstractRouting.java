// Stand-in for the Google-Directions-Android library's AbstractRouting: fetches a directions answer in the background and tells the listener on the main thread.
package com.directions.route;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public abstract class AbstractRouting extends AsyncTask<Void, Void, ArrayList<Route>> {

    public enum TravelMode {
        /**
         * Only driving exists in this stub, while the library's TravelMode also offers walking,
         * biking and transit.
         */
        DRIVING("driving");

        final String mValue;

        TravelMode(String value) {
            mValue = value;
        }
    }

    static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    private final RoutingListener mListener;
    private RouteException mException;

    AbstractRouting(RoutingListener listener) {
        mListener = listener;
    }

    abstract String constructURL();

    @Override
    protected void onPreExecute() {
        mListener.onRoutingStart();
    }

    @Override
    protected ArrayList<Route> doInBackground(Void... voids) {
        try {
            return parse(fetch(constructURL()));
        } catch (RouteException e) {
            mException = e;
        } catch (IOException | JSONException e) {
            mException = new RouteException(e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Route> routes) {
        if (routes == null) {
            mListener.onRoutingFailure(mException);
            return;
        }
        int shortest = 0;
        for (int i = 1; i < routes.size(); i++) {
            if (routes.get(i).mDistanceValue < routes.get(shortest).mDistanceValue) {
                shortest = i;
            }
        }
        mListener.onRoutingSuccess(routes, shortest);
    }

    @Override
    protected void onCancelled() {
        mListener.onRoutingCancelled();
    }

    private static String fetch(String url) throws IOException, RouteException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new RouteException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Each route's points are the start and end of every step of every leg, in order (a leg
     * without steps gives its own start and end).
     */
    private static ArrayList<Route> parse(String body) throws JSONException, RouteException {
        JSONObject answer = new JSONObject(body);
        String status = answer.optString("status");
        if (!status.equals("OK")) {
            throw new RouteException(status + " " + answer.optString("error_message", ""));
        }
        ArrayList<Route> routes = new ArrayList<>();
        JSONArray routeItems = answer.getJSONArray("routes");
        for (int r = 0; r < routeItems.length(); r++) {
            Route route = new Route();
            JSONArray legs = routeItems.getJSONObject(r).getJSONArray("legs");
            for (int l = 0; l < legs.length(); l++) {
                JSONObject leg = legs.getJSONObject(l);
                JSONObject distance = leg.optJSONObject("distance");
                if (distance != null) {
                    route.mDistanceValue += distance.optInt("value");
                }
                JSONArray steps = leg.optJSONArray("steps");
                if (steps == null || steps.length() == 0) {
                    route.addPoint(toLatLng(leg.getJSONObject("start_location")));
                    route.addPoint(toLatLng(leg.getJSONObject("end_location")));
                    continue;
                }
                // Only step endpoints go in here, whereas the library decodes each step's encoded
                // polyline, so its routes follow the road's full shape.
                for (int s = 0; s < steps.length(); s++) {
                    JSONObject step = steps.getJSONObject(s);
                    route.addPoint(toLatLng(step.getJSONObject("start_location")));
                    route.addPoint(toLatLng(step.getJSONObject("end_location")));
                }
            }
            routes.add(route);
        }
        if (routes.isEmpty()) {
            throw new RouteException("No route found");
        }
        return routes;
    }

    private static LatLng toLatLng(JSONObject location) throws JSONException {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }
}
