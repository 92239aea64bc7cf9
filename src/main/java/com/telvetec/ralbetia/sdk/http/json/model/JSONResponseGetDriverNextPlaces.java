/*
 * Wraps the next-places reply; each getPlaces call builds fresh JSONPlace models from its places
 * array through JSONBase.getList.
 */
package com.telvetec.ralbetia.sdk.http.json.model;

import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;

import java.util.List;

import org.json.JSONObject;

/**
 * Reply listing the driver's next places (key places).
 */
public class JSONResponseGetDriverNextPlaces extends JSONBase {

    public JSONResponseGetDriverNextPlaces(JSONObject json) {
        super(json);
    }

    /**
     * Never null: a reply without a places array gives an empty list.
     */
    public List<JSONPlace> getPlaces() {
        return getList("places", JSONPlace.class);
    }
}
