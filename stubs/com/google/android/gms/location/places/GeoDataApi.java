// Stand-in for Google Play services' GeoDataApi: place autocomplete fetched from the Places web service on a background thread.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class GeoDataApi {
    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

    // Status codes of the results
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_NETWORK_ERROR = 7;
    private static final int STATUS_ERROR = 13;
    private static final int STATUS_INTERRUPTED = 14;
    private static final int STATUS_TIMEOUT = 15;

    // The web service names place types in words; predictions carry them as this stand-in's
    // codes: the position in this list, plus one (0 for a type not listed).
    private static final List<String> PLACE_TYPES = Arrays.asList("establishment", "geocode", "street_address",
            "route", "locality", "postal_code", "airport", "country");

    GeoDataApi() {
    }

    /**
     * The client and filter arguments are ignored here: the query goes straight to the Places web
     * service over HTTP. Play services instead sends the request through the connected
     * GoogleApiClient and applies the AutocompleteFilter.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, final String query,
                                                                                  final LatLngBounds bounds, AutocompleteFilter filter) {
        final FutureTask<AutocompletePredictionBuffer> task = new FutureTask<>(new Callable<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer call() throws Exception {
                return fetch(query, bounds);
            }
        });
        Thread thread = new Thread(task, "places-autocomplete");
        thread.setDaemon(true);
        thread.start();

        return new PendingResult<AutocompletePredictionBuffer>() {
            // No thread check is made here, so waiting on the main thread is allowed. Play
            // services throws IllegalStateException when await with a positive time is called on
            // the UI thread.
            @Override
            public AutocompletePredictionBuffer await(long time, TimeUnit units) {
                try {
                    return task.get(time, units);
                } catch (TimeoutException e) {
                    task.cancel(true);
                    return failed(STATUS_TIMEOUT, "Timed out");
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return failed(STATUS_INTERRUPTED, "Interrupted");
                } catch (ExecutionException e) {
                    return failed(STATUS_NETWORK_ERROR, String.valueOf(e.getCause()));
                }
            }
        };
    }

    private static AutocompletePredictionBuffer failed(int code, String message) {
        return new AutocompletePredictionBuffer(new Status(code, message), new ArrayList<AutocompletePrediction>());
    }

    private static AutocompletePredictionBuffer fetch(String query, LatLngBounds bounds) throws IOException, JSONException {
        StringBuilder url = new StringBuilder(AUTOCOMPLETE_URL).append("?input=").append(URLEncoder.encode(query, "UTF-8"));
        if (bounds != null) {
            String rectangle = "rectangle:" + bounds.southwest.latitude + "," + bounds.southwest.longitude
                    + "|" + bounds.northeast.latitude + "," + bounds.northeast.longitude;
            url.append("&locationbias=").append(URLEncoder.encode(rectangle, "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return failed(STATUS_NETWORK_ERROR, "HTTP " + code);
            }
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            String status = answer.optString("status", "OK");
            if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                return failed(STATUS_ERROR, status + " " + answer.optString("error_message", ""));
            }

            List<AutocompletePrediction> predictions = new ArrayList<>();
            JSONArray items = answer.optJSONArray("predictions");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                List<Integer> types = new ArrayList<>();
                JSONArray typeNames = item.optJSONArray("types");
                for (int t = 0; typeNames != null && t < typeNames.length(); t++) {
                    types.add(PLACE_TYPES.indexOf(typeNames.getString(t)) + 1);
                }
                predictions.add(new AutocompletePrediction(item.optString("place_id"), item.optString("description"), types));
            }
            return new AutocompletePredictionBuffer(new Status(STATUS_SUCCESS, status), predictions);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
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
    }
}
