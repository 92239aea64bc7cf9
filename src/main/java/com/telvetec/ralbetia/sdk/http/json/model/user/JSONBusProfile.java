package com.telvetec.ralbetia.sdk.http.json.model.user;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import org.json.JSONObject;

/**
 * The bus of a service: its id (sent with location reports) and plate.
 */
public class JSONBusProfile extends JSONBase {

    public JSONBusProfile(JSONObject json) {
        super(json);
    }

    public String getPlate() {
        return getString("plate", null);
    }
}
