package com.telvetec.ralbetia.sdk.http.client;

import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup;
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError;

import org.json.JSONObject;

/**
 * Outcome of a REST request, always delivered on the main thread.
 */
public abstract class RalbetiaRestClientCallback {

    /**
     * 2xx reply. popup is the reply's popup object, or null.
     */
    public abstract void onSuccess(JSONObject response, JSONPopup popup);

    /**
     * Any failure but an authentication one. error is the server's error reply, or null when
     * the failure is on the client side (network, 5xx).
     */
    public abstract void onFailed(RalbetiaRestErrorCode code, String message, JSONError error);

    /**
     * The server rejected the session (codes 102, 103, 104).
     */
    public abstract void onAuthenticationFailed(JSONError error);
}
