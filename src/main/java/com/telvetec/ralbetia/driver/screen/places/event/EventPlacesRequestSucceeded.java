package com.telvetec.ralbetia.driver.screen.places.event;

import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONResponseGetServiceDetails;

/**
 * Posted with the reply of the request for the places of a service.
 */
public class EventPlacesRequestSucceeded {
    public final JSONResponseGetServiceDetails response;

    public EventPlacesRequestSucceeded(JSONResponseGetServiceDetails response) {
        this.response = response;
    }
}
