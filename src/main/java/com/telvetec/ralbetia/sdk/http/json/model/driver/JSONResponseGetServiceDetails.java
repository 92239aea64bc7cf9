/*
 * Wraps one service's details reply; getPlaces reads the service_places key, not places, and
 * builds new JSONPlace models on each call.
 */
package com.telvetec.ralbetia.sdk.http.json.model.driver;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import java.util.List;

import org.json.JSONObject;

/**
 * The places of one service (key service_places).
 */
public class JSONResponseGetServiceDetails extends JSONBase {

    public JSONResponseGetServiceDetails(JSONObject json) {
        super(json);
    }

    /**
     * Never null: a reply without a service_places array gives an empty list.
     */
    public List<JSONPlace> getPlaces() {
        return getList("service_places", JSONPlace.class);
    }
}
