package com.telvetec.ralbetia.sdk.http.json.model;

import org.json.JSONObject;

/**
 * Where a node is: coordinates and postal address (the position object of a node).
 */
public class JSONPosition extends JSONBase {

    public JSONPosition(JSONObject json) {
        super(json);
    }

    public double getLatitude() {
        return json.optDouble("latitude", 0);
    }

    public double getLongitude() {
        return json.optDouble("longitude", 0);
    }

    public String getAddress() {
        return getString("address", null);
    }
}
