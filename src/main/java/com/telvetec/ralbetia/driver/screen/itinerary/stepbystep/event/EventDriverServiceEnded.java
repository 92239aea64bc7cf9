package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event;

import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;

/**
 * Posted when the server answers that the driver's service is over, with its code and message.
 */
public class EventDriverServiceEnded {
    private final RalbetiaRestErrorCode mCode;
    private final String mError;

    public EventDriverServiceEnded(RalbetiaRestErrorCode code, String errorMessage) {
        mCode = code;
        mError = errorMessage;
    }

    public RalbetiaRestErrorCode getCode() {
        return mCode;
    }

    public String getError() {
        return mError;
    }
}
