package com.telvetec.ralbetia.sdk.http.json.model;

import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONDriverService;

import java.util.List;

import org.json.JSONObject;

/**
 * One page of the driver's services (past, next or cancelled): the services of the page, the
 * total count on the server, and the message to show when there are none.
 */
public class JSONResponseGetDriverShifts extends JSONBase {

    public JSONResponseGetDriverShifts(JSONObject json) {
        super(json);
    }

    public int getCount() {
        return getInt("shifts_count", 0);
    }

    public List<JSONDriverService> getShifts() {
        return getList("shifts", JSONDriverService.class);
    }

    public String getMessage() {
        return getString("message", null);
    }
}
