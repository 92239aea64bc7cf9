package com.telvetec.ralbetia.sdk.http.json.model.driver;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import org.json.JSONObject;

/**
 * Reply to a location report: how often the server wants the next ones.
 */
public class JSONResponseUpdateDriverLocation extends JSONBase {

    /** The app's starting report interval, kept when the reply gives none. */
    private static final int DEFAULT_FREQUENCY_SECONDS = 15;

    public JSONResponseUpdateDriverLocation(JSONObject json) {
        super(json);
    }

    public int getFrequencyInSeconds() {
        return getInt("frequency", DEFAULT_FREQUENCY_SECONDS);
    }
}
