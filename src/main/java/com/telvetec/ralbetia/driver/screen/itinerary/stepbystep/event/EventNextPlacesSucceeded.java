/*
 * Carries one JSONResponseGetDriverNextPlaces in a final field set by the constructor and returned
 * unchanged by getNextPlaces; nothing else is stored.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event;

import com.telvetec.ralbetia.sdk.http.json.model.JSONResponseGetDriverNextPlaces;

public class EventNextPlacesSucceeded {
    private final JSONResponseGetDriverNextPlaces mNextPlaces;

    public EventNextPlacesSucceeded(JSONResponseGetDriverNextPlaces nextPlaces) {
        mNextPlaces = nextPlaces;
    }

    public JSONResponseGetDriverNextPlaces getNextPlaces() {
        return mNextPlaces;
    }
}
