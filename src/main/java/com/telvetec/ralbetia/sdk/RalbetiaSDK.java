package com.telvetec.ralbetia.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClient;
import com.telvetec.ralbetia.sdk.utility.SDKLog;

/**
 * Entry point of the legacy SDK: keeps the application context and the user type, and points
 * the REST client at a server. Must run before any request.
 */
public class RalbetiaSDK {

    private static Context sContext;
    private static User.Type sUserType;

    /**
     * @param serverTerritory territory key sent with every request, or null for none
     * @param debugLogs       whether the SDK writes its debug log lines
     */
    public static void initialize(Context context, User.Type userType, String serverUrl, String serverTerritory, boolean debugLogs) {
        setUp(context, userType, debugLogs);
        RalbetiaRestClient.initialize(serverUrl, serverTerritory, getAppVersionName());
    }

    /**
     * Same without a territory: any territory set before is dropped.
     */
    public static void initialize(Context context, User.Type userType, String serverUrl, boolean debugLogs) {
        setUp(context, userType, debugLogs);
        RalbetiaRestClient.initialize(serverUrl, getAppVersionName());
    }

    public static User.Type getUserType() {
        return sUserType;
    }

    /**
     * The application context; null until initialize.
     */
    public static Context getContext() {
        return sContext;
    }

    private static void setUp(Context context, User.Type userType, boolean debugLogs) {
        sContext = context.getApplicationContext();
        sUserType = userType;
        SDKLog.setDebugEnabled(debugLogs);
    }

    private static String getAppVersionName() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
