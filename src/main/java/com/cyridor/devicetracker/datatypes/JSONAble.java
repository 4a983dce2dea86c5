package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implemented by types that convert to and from org.json objects.
 */
public interface JSONAble {
    /*
    Populates the data from a json object.
     */
    void fromJSON(JSONObject json) throws JSONException;

    /*
    creates a json object from the current state.
     */
    JSONObject toJSON() throws JSONException;
}
