/*
 * Queries a web geocoding service rooted at a configurable base address and turns its JSON replies
 * into android.location.Address objects. The query methods build a request URL and pass it to
 * getAddresses, which does a blocking HTTP GET, parses the body and applies the result cap. Errors
 * are logged and not thrown, so getAddresses returns null for a transport or parse failure or an
 * unrecognised status. It returns an empty list for ZERO_RESULTS. Subclasses supply the base
 * address through the constructor and may change it with updateAddress.
 */
package com.cyridor.geo;

import android.location.Address;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class GWSGeocoder implements GeocoderBase {
    private String address;

    public GWSGeocoder(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    protected void updateAddress(String aAddress) {
        address = aAddress;
    }


    @Override
    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // A null locale turns off localization, so %f prints a '.' decimal point with six places,
        // for example 52.5 becomes 52.500000. The base address and country are part of the
        // pattern, so they must not contain '%'.
        String url = String.format((Locale) null, getAddress() + "/maps/api/geocode/json?latlng=%f,%f&sensor=true&language=" + Locale.getDefault().getCountry(), latitude, longitude);
        return getAddresses(url, maxResults);
    }

    /**
     * Optional method to return a location address given a google places id (place_id)
     * @param placeID valid google places id.
     * @param maxResults max number of results.
     */
    public List<Address> getFromLocationPlaceId(String placeID, int maxResults) {
        String url = String.format((Locale) null, getAddress() + "/maps/api/geocode/json?place_id=%s&sensor=true&language=" + Locale.getDefault().getCountry(), placeID);
        return getAddresses(url, maxResults);
    }

    @Override
    public List<Address> getFromLocationName(String locationName, int maxResults, double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) throws UnsupportedEncodingException{

        // Builds the bounds as south-west corner|north-east corner, and URL-encodes both the name
        // and the bounds. With the encoding, '|' and ',' become %7C and %2C.
        String bounds = String.format((Locale) null,"%f,%f|%f,%f",minLatitude,minLongitude,maxLatitude,maxLongitude);
        String args = String.format((Locale) null, "address=%s&bounds=%s&sensor=true&language=%s",
                URLEncoder.encode(locationName, "UTF-8"),
                URLEncoder.encode(bounds,"UTF-8"),
                Locale.getDefault().getCountry());
        String url = getAddress() + "/maps/api/geocode/json?" + args;
        return getAddresses(url, maxResults);

    }

    @Override
    public List<Address> getFromLocationName(String locationName, int maxResults) throws UnsupportedEncodingException {

        String args = String.format((Locale) null, "address=%s&sensor=true&language=%s",
                URLEncoder.encode(locationName, "UTF-8"),
                Locale.getDefault().getCountry());
        String url = getAddress() + "/maps/api/geocode/json?" + args;
        return getAddresses(url, maxResults);

    }

    /**
     * Creates a new client per call and blocks until the reply arrives, so it must run off the
     * main thread, as AsyncGeocoder's workers do.
     */
    private List<Address> getAddresses(String uriString, int maxResults){

        HttpGet req = new HttpGet(uriString);

        HttpClient httpclient = new DefaultHttpClient();

        List<Address> locations = null;

        try {
            HttpResponse resp = httpclient.execute(req);
            HttpEntity ent = resp.getEntity();
            String jsonString = EntityUtils.toString(ent, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonString);
            locations = getAddressFromResults(jsonObj, maxResults);
        } catch (ClientProtocolException e) {
            Log.e(GWSGeocoder.class.getName(), "Error calling GWS.", e);
        } catch (IOException e) {
            Log.e(GWSGeocoder.class.getName(), "Error calling GWS.", e);
        } catch (JSONException e) {
            Log.e(GWSGeocoder.class.getName(), "Error parsing GWS response.", e);
        }

        return locations;
    }

    /**
     * A missing "status" throws JSONException here, which getAddresses turns into null.
     */
    private List<Address> getAddressFromResults(JSONObject obj, int maxResults) throws JSONException {
        String status = obj.getString("status");
        List<Address> addresses = new ArrayList<Address>();
        if ("OK".equalsIgnoreCase(status)) {
            JSONArray results = obj.getJSONArray("results");
            // Stops at maxResults. Entries that fail to parse are skipped, but they still use up
            // one of the maxResults positions, so fewer addresses than maxResults may come back.
            for (int i = 0; i < results.length() && i < maxResults; i++) {
                Address address = getAddressFromResult(results.getJSONObject(i));
                if (address != null) {
                    addresses.add(address);
                }
            }
        } else if ("ZERO_RESULTS".equalsIgnoreCase(status)) {
            //keep the empty array list
        } else {
            addresses = null;
        }

        return addresses;
    }

    /**
     * Fills only the first address line and the coordinates. Any missing field gives null, and the
     * caller drops that entry.
     */
    Address getAddressFromResult(JSONObject obj) {
        Address address = null;

        try {
            address = new Address(Locale.getDefault());
            address.setAddressLine(0, obj.getString("formatted_address"));

            JSONObject geometry = obj.getJSONObject("geometry");
            JSONObject location = geometry.getJSONObject("location");
            address.setLatitude(location.getDouble("lat"));
            address.setLongitude(location.getDouble("lng"));

        } catch (JSONException e) {
            address = null;
        }

        return address;
    }
}
