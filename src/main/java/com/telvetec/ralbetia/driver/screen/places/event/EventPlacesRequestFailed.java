package com.telvetec.ralbetia.driver.screen.places.event;

import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;

/**
 * Posted when the request for the places of a service fails.
 */
public class EventPlacesRequestFailed {
    public final RalbetiaRestErrorCode code;
    public final String error;

    public EventPlacesRequestFailed(RalbetiaRestErrorCode code, String error) {
        this.code = code;
        this.error = error;
    }
}
