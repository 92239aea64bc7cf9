package com.telvetec.ralbetia.sdk.utility;

import android.util.Log;

/**
 * Log output of the SDK. Debug lines are written only when the SDK was initialized with logs on;
 * warnings are always written.
 */
public class SDKLog {

    private static boolean sDebugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (sDebugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
