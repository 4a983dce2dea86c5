/*
 * Geocoder backed by the MapQuest-hosted Nominatim service over HTTP. Each public method builds a
 * request URL, and getAddresses fetches and parses the JSON reply. Each result becomes an Address
 * whose single line is the display name with region-level parts trimmed by stripDisplayName.
 * Reverse lookups expect one JSON object, searches a JSON array. Protocol and JSON errors are
 * logged and yield null, while other I/O errors reach the caller.
 */
package com.cyridor.geo;

import android.location.Address;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapQuestGeocoder implements GeocoderBase {
    /**
     * Sent as the key query parameter of every request.
     */
    private static final String STRING_MAP_QUEST_KEY = "YOUR_MAPQUEST_KEY";
    /**
     * Address components whose values are removed from the display name; all other component
     * values are kept.
     */
    private static ArrayList<String> sBannedKeys = new ArrayList<String>(Arrays.asList("station", "county", "state", "country", "continent", "state_district"));

    enum MethodType {
        REVERSE,
        SEARCH
    }

    @Override
    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // A null locale turns off localization, so %f always writes a dot decimal with six digits,
        // as 52.520000, whatever the device language.
        String url = String.format((Locale) null,
                "http://open.mapquestapi.com/nominatim/v1/reverse.php?format=json&key=%s&lat=%f&lon=%f&zoom=18&addressdetails=1",
                STRING_MAP_QUEST_KEY, latitude, longitude
        );
        // The reverse lookup yields a single result, so maxResults is ignored; a null from a
        // failed parse becomes an empty list.
        return getAddresses(url, maxResults, MethodType.REVERSE);
    }

    @Override
    public List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws IOException {
        // The bounding box is not placed in the URL, so this sends the same request as the
        // two-argument overload.
        String url = String.format((Locale) null,
                "http://open.mapquestapi.com/nominatim/v1/search.php?format=json&key=%s&q=%s&polygon=0&addressdetails=1",
                STRING_MAP_QUEST_KEY, URLEncoder.encode(locationName, "UTF-8")
        );
        return getAddresses(url, maxResults, MethodType.SEARCH);
    }

    @Override
    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String url = String.format((Locale) null,
                "http://open.mapquestapi.com/nominatim/v1/search.php?format=json&key=%s&q=%s&polygon=0&addressdetails=1",
                STRING_MAP_QUEST_KEY, URLEncoder.encode(locationName, "UTF-8")
        );
        return getAddresses(url, maxResults, MethodType.SEARCH);
    }

    private List<Address> getAddresses(String url, int maxResults, MethodType type) throws IOException {
        // Stays null if the call fails with a protocol or JSON error, so callers can get null
        // rather than an empty list.
        List<Address> addresses = null;
        HttpGet httpGet = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        HttpResponse hr;
        try {
            hr = client.execute(httpGet);
            HttpEntity entity = hr.getEntity();
            String response = EntityUtils.toString(entity, HTTP.UTF_8);
            if ( type == MethodType.SEARCH ) {
                JSONArray a = new JSONArray(response);
                addresses = getAddressesFromResults(a, maxResults);
            } else {
                JSONObject jo = new JSONObject(response);
                Address address = getAddressFromResult(jo);
                addresses = new ArrayList<Address>();
                // A reply missing display_name, lat or lon gives an empty list.
                if (address != null) {
                    addresses.add(address);
                }
            }
        } catch (ClientProtocolException e) {
            Log.e(MapQuestGeocoder.class.getSimpleName(), "Error calling MapQuest geocode webservice.", e);
        } catch (JSONException e) {
            Log.e(MapQuestGeocoder.class.getSimpleName(), "Error parsing MapQuest geocode webservice response.", e);
        }

        return addresses;
    }

    private List<Address> getAddressesFromResults(JSONArray results, int maxResults) throws JSONException {
        Address address;
        ArrayList<Address> addresses = new ArrayList<Address>();

        // maxResults limits how many array entries are read, not how many addresses come back, so
        // skipped entries still count; zero or less returns an empty list.
        for (int i = 0; i < results.length() && i < maxResults; i++) {
            address = getAddressFromResult(results.getJSONObject(i));
            if (address != null) {
                addresses.add(address);
            }
        }

        return addresses;
    }

    /**
     * Requires display_name, lat and lon and returns null if any is missing or not convertible;
     * the address object is optional and only drives trimming.
     */
    Address getAddressFromResult(JSONObject jo) {
        try {
            Address address = new Address(Locale.getDefault());
            String display_name = jo.getString("display_name");
            JSONObject jaddress = jo.optJSONObject("address");
            display_name = stripDisplayName(display_name, jaddress);
            address.setAddressLine(0, display_name);
            address.setLatitude(jo.getDouble("lat"));
            address.setLongitude(jo.getDouble("lon"));
            return address;
        } catch (JSONException e) {
        }

        return null;
    }

    public String stripDisplayName(String display_name, JSONObject jaddress)
    {
        // stripped_values holds the banned-key values found in the name, and address_values holds
        // the other component values found there.
        ArrayList<String> stripped_values = new ArrayList<String>();
        ArrayList<String> address_values = new ArrayList<String>();

        if(jaddress != null) {
            Iterator<String> keys = jaddress.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                if(key != null) {
                    String value = jaddress.optString(key);
                    if(value != null) {
                        // Values are matched as substrings, so a short value also matches inside a
                        // longer word.
                        if (display_name.contains(value)) {
                            if (sBannedKeys.contains(key)) {
                                stripped_values.add(value);
                            } else {
                                address_values.add(value);
                            }
                        }
                    }
                }
            }

            for( String strip_value : stripped_values ) {
                int internal_occurrences = 0;
                // Each kept component with the same text spares one occurrence, so a city that
                // shares its name with its state keeps one copy.
                for( String value : address_values ) {
                    if(strip_value.equals(value)) {
                        internal_occurrences++;
                    }
                }

                int occurrences = occurrencesOfValue(display_name, strip_value);
                // Removes spare copies while more remain than kept components share and a comma is
                // left. It tries the value with a trailing separator, then a leading one, then the
                // bare text: "Main St, Springfield, Ohio, USA" with banned Ohio and USA becomes
                // "Main St, Springfield".
                while (occurrences > internal_occurrences & display_name.contains(",")) {
                    int length = display_name.length();
                    // replace drops every match at once, but the count falls by one per pass; a
                    // pass that changes nothing still decrements it, so the loop always ends.
                    display_name = display_name.replace(String.format((Locale) null, "%s, ", strip_value), "");
                    if (length == display_name.length()) {
                        display_name = display_name.replace(String.format((Locale) null, ", %s", strip_value), "");
                    }
                    if (length == display_name.length()) {
                        display_name = display_name.replace(strip_value, "");
                    }
                    occurrences--;
                }
            }
        }

        return display_name;
    }

    /**
     * Counts non-overlapping matches, so "aa" occurs twice in "aaaa".
     */
    private int occurrencesOfValue(String string, String value) {
        int count = 0;
        int lastIndex = 0;

        // an empty value would match at the same index forever
        if (value.isEmpty()) {
            return count;
        }

        while(lastIndex != -1){
            lastIndex = string.indexOf(value,lastIndex);

            if(lastIndex != -1){
                count ++;
                lastIndex += value.length();
            }
        }

        return count;
    }
}
