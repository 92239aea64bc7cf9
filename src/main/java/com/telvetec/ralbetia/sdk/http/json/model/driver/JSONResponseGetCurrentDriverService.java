package com.telvetec.ralbetia.sdk.http.json.model.driver;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import org.json.JSONObject;

/**
 * The driver's current or next service (key driver_service, null when there is none) and the
 * message shown when there is none.
 */
public class JSONResponseGetCurrentDriverService extends JSONBase {

    public JSONResponseGetCurrentDriverService(JSONObject json) {
        super(json);
    }

    public JSONDriverService getCurrentDriverService() {
        return getObject(JSONDriverService.class, "driver_service", null);
    }

    public String getMessage() {
        return getString("message", null);
    }
}
