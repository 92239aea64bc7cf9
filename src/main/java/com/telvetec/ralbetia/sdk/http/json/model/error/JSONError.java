package com.telvetec.ralbetia.sdk.http.json.model.error;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import org.json.JSONObject;

/**
 * An error reply: {"error": {"code": <int>, "message": "<text>"}}.
 */
public class JSONError extends JSONBase {

    public JSONError(JSONObject json) {
        super(json);
    }

    public JSONError(String json) {
        super(json);
    }

    /**
     * Never null: a reply without an error object gives a detail with code UNKNOWN and no
     * message.
     */
    public JSONErrorDetail getJSONErrorDetail() {
        return getObject(JSONErrorDetail.class, "error", new JSONErrorDetail(new JSONObject()));
    }
}
