package com.telvetec.ralbetia.sdk.http.json.model.user;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import org.json.JSONObject;

/**
 * Account state of the signed-in user (the user object of the sign-in and profile replies).
 */
public class JSONUserProfile extends JSONBase {

    public JSONUserProfile(JSONObject json) {
        super(json);
    }

    public boolean isPhoneValidated() {
        return getBoolean("is_phone_validated", false);
    }
}
