package com.telvetec.ralbetia.driver.utility;

import android.util.Log;

/**
 * Logger of the driver app: a thin layer over android.util.Log (the SDK has its own, SDKLog).
 */
public final class DLog {

    private DLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * tr may be null, then only the message is logged.
     */
    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
