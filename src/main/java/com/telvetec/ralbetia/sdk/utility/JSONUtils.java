package com.telvetec.ralbetia.sdk.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers that never throw: reads fall back to a default, writes that fail are logged.
 */
public class JSONUtils {

    private static final String TAG = JSONUtils.class.getSimpleName();

    /**
     * Returns def when the key is missing or JSON null.
     */
    public static String getString(JSONObject json, String key, String def) {
        if (json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    /**
     * Text that is not a JSON object gives an empty object, never null.
     */
    public static JSONObject newJSONObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            SDKLog.w(TAG, "Not a JSON object: " + text);
            return new JSONObject();
        }
    }

    public static void putObject(JSONObject json, String key, JSONObject value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            SDKLog.w(TAG, "Cannot put " + key + ": " + e.getMessage());
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            SDKLog.w(TAG, "Cannot put " + key + ": " + e.getMessage());
        }
    }
}
