package com.telvetec.ralbetia.sdk.http.json.model;

import org.json.JSONObject;

/**
 * Accessibility needs of a place or reservation (key extras_access): whether access is needed and
 * how many wheelchairs.
 */
public class JSONAccess extends JSONBase {

    public JSONAccess(JSONObject json) {
        super(json);
    }

    public boolean getIsAccess() {
        return getBoolean("is_access", false);
    }

    /**
     * 0 when not given, never null.
     */
    public Integer getWheelchairNumber() {
        return getInt("wheelchair_number", 0);
    }
}
