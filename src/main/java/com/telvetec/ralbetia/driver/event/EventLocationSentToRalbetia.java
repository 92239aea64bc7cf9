package com.telvetec.ralbetia.driver.event;

import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONResponseUpdateDriverLocation;

/**
 * Posted after the server accepted a location update; carries its reply (the next reporting
 * frequency).
 */
public class EventLocationSentToRalbetia {
    private final JSONResponseUpdateDriverLocation mServerResponse;

    public EventLocationSentToRalbetia(JSONResponseUpdateDriverLocation serverResponse) {
        mServerResponse = serverResponse;
    }

    public JSONResponseUpdateDriverLocation getServerResponse() {
        return mServerResponse;
    }
}
