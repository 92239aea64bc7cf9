package com.telvetec.ralbetia.sdk.http.json.model.driver;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import org.json.JSONObject;

/**
 * The phone number of the dispatch desk the driver can call.
 */
public class JSONResponsePermanenceContact extends JSONBase {

    public JSONResponsePermanenceContact(JSONObject json) {
        super(json);
    }

    public String getPhoneNumber() {
        return getString("phone_number", null);
    }
}
