package com.telvetec.ralbetia.sdk.http.json.model;

import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;

import java.util.List;

import org.json.JSONObject;

/**
 * The itinerary in service: remaining places in order (the first is the current one), the
 * cancelled reservations, and the message to show when no place is left.
 */
public class JSONResponseGetSyncDriverPlaces extends JSONBase {

    public JSONResponseGetSyncDriverPlaces(JSONObject json) {
        super(json);
    }

    public List<JSONPlace> getPlaces() {
        return getList("places", JSONPlace.class);
    }

    public List<JSONPlaceReservation> getCanceledReservations() {
        return getList("canceled_reservations", JSONPlaceReservation.class);
    }

    public String getMessage() {
        return getString("message", null);
    }
}
