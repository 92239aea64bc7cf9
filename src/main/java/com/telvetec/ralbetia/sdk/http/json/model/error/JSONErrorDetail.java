package com.telvetec.ralbetia.sdk.http.json.model.error;

import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import org.json.JSONObject;

/**
 * The error object of an error reply: its numeric code and human-readable message.
 */
public class JSONErrorDetail extends JSONBase {

    public JSONErrorDetail(JSONObject json) {
        super(json);
    }

    public String getMessage() {
        return getString("message", null);
    }

    public RalbetiaRestErrorCode getCode() {
        return RalbetiaRestErrorCode.valueOf(getInt("code", RalbetiaRestErrorCode.UNKNOWN.getCode()));
    }
}
