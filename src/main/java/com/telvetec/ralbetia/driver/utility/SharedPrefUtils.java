/*
 * Stores and reads the driver app's settings in two private SharedPreferences files. The user file
 * holds the last login email, in-service state, bus and service ids, navigation app choice,
 * per-action navigation-clicked flags and the divergent-tab flag. The app file holds the server
 * URL and id, so clearing user data leaves them in place. initialize() must run before any other
 * method, because every accessor reads the static fields it fills, and those are null until then.
 * Writes use apply(), which updates memory at once and saves to disk in the background; only
 * saveDisplayDivergentTab uses commit().
 */
package com.telvetec.ralbetia.driver.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvetec.ralbetia.driver.DriverApp;

public class SharedPrefUtils {

    private static final String LAST_LOGIN_EMAIL = "last_email";
    private static final String KEY_IS_DRIVER_IN_SERVICE = "is_driver_in_service";
    private static final String KEY_BUS_ID_IN_SERVICE = "bus_id_in_service";
    private static final String KEY_DISPLAY_DIVERGENT_TAB = "key_display_divergent_tab";
    private static final String KEY_CURRENT_SERVICE_ID = "key_current_service_id";

    private static final String KEY_CLIENT_SERVER_URL = "client-server-url";

    /**
     * These are the file names on disk; renaming either one stops previously saved values from
     * being read.
     */
    private static final String PREFS_USER = "com.padambus.android_driver.UserSharedPreferences";
    private static final String PREFS_APP = "com.padambus.android_driver.AppSharedPreferences";

    private static final String KEY_CLIENT_SERVER_ID = "client-server-id";
    private static final String KEY_LAST_SERVER_DEBUG = "last-server-debug";
    /**
     * This is a compile-time false constant, so getLastServerUrl and saveServerUrl always use the
     * release URL key; the debug key is reached only by calling get/saveDebugClientServer
     * directly.
     */
    private static final boolean isDebugMode = false;

    private static final String KEY_HAS_NAVIGATION_BUTTON_BEEN_CLICKED = "key_has_navigation_button_been_clicked";
    private static final String KEY_NAVIGATION_APP_USED = "key_navigation_app_used";

    /**
     * Both are null until initialize() runs; any getter or setter called earlier throws a
     * NullPointerException.
     */
    private static SharedPreferences userPrefs;
    private static SharedPreferences appPrefs;

    /**
     * Uses the application context, so the preferences do not hold on to any activity.
     */
    public static void initialize() {
        userPrefs = DriverApp.getAppContext().getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
        appPrefs = DriverApp.getAppContext().getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPrefs() {
        return userPrefs;
    }

    public static SharedPreferences getAppPrefs() {
        return appPrefs;
    }

    public static void saveLastEmail(final String email) {
        getUserPrefs().edit().putString(LAST_LOGIN_EMAIL, email).apply();
    }

    public static String getLastLoginEmail() {
        // Returns an empty string, not null, when no email has been saved.
        return getUserPrefs().getString(LAST_LOGIN_EMAIL, "");
    }

    public static boolean isDriverInService() {
        return getUserPrefs().getBoolean(KEY_IS_DRIVER_IN_SERVICE, false);
    }

    public static int getBusIdInService() {
        // Returns -1 when no bus id has been saved.
        return getUserPrefs().getInt(KEY_BUS_ID_IN_SERVICE, -1);
    }

    public static void saveInServiceBusId(int busId) {
        getUserPrefs().edit().putInt(KEY_BUS_ID_IN_SERVICE, busId).apply();
    }

    public static void saveDriverInService(boolean isDriverInService) {
        getUserPrefs().edit().putBoolean(KEY_IS_DRIVER_IN_SERVICE, isDriverInService).apply();
    }

    public static void clearData() {
        // Removes every key in the user file, including all per-action navigation flags; server
        // settings in the app file survive.
        getUserPrefs().edit().clear().apply();
    }

    public static String getReleaseClientServerUrl() {
        // Returns null when nothing is saved, whereas getDebugClientServer returns "".
        return getAppPrefs().getString(KEY_CLIENT_SERVER_URL, null);
    }

    public static String getReleaseClientServerId() {
        return getAppPrefs().getString(KEY_CLIENT_SERVER_ID, null);
    }

    public static void saveReleaseClientServerId(String value) {
        getAppPrefs().edit().putString(KEY_CLIENT_SERVER_ID, value).apply();
    }

    public static String getDebugClientServer() {
        return getAppPrefs().getString(KEY_LAST_SERVER_DEBUG, "");
    }

    public static void saveDebugClientServer(String value) {
        getAppPrefs().edit().putString(KEY_LAST_SERVER_DEBUG, value).apply();
    }

    /**
     * Because isDebugMode is false, this returns the release URL, which may be null on first run.
     */
    public static String getLastServerUrl() {
        return isDebugMode ? getDebugClientServer() : getReleaseClientServerUrl();
    }

    public static void saveServerUrl(String value) {
        if (isDebugMode) {
            saveDebugClientServer(value);
        } else {
            saveClientServerUrl(value);
        }
    }

    private static void saveClientServerUrl(String value) {
        getAppPrefs().edit().putString(KEY_CLIENT_SERVER_URL, value).apply();
    }

    public static String getNavigationAppChoice() {
        return getUserPrefs().getString(KEY_NAVIGATION_APP_USED, null);
    }

    public static void saveNavigationAppChoice(String appName) {
        getUserPrefs().edit().putString(KEY_NAVIGATION_APP_USED, appName).apply();
    }

    public static void clearNavigationAppChoice() {
        // Passing null to putString removes the key, so getNavigationAppChoice returns null
        // afterwards.
        getUserPrefs().edit().putString(KEY_NAVIGATION_APP_USED, null).apply();
    }

    public static void clearDisplayDivergentTab() {
        // Writes false rather than removing the key; readers see the same value as the default.
        getUserPrefs().edit().putBoolean(KEY_DISPLAY_DIVERGENT_TAB, false).apply();
    }

    /**
     * Each action id has its own flag, which stays false until saveButtonNavigationClicked is
     * called with the same id.
     */
    public static boolean hasNavigationButtonBeenClicked(int clientReservationNavigationActionId) {
        String key = getKeyHasNavigationBeenClicked(clientReservationNavigationActionId);
        return getUserPrefs().getBoolean(key, false);
    }

    public static void saveButtonNavigationClicked(int clientReservationNavigationActionId) {
        String key = getKeyHasNavigationBeenClicked(clientReservationNavigationActionId);
        getUserPrefs().edit().putBoolean(key, true).apply();
    }

    private static String getKeyHasNavigationBeenClicked(int clientReservationNavigationActionId) {
        // Builds a key per id; for example, id 42 gives
        // "key_has_navigation_button_been_clicked_42". These keys accumulate until clearData().
        return KEY_HAS_NAVIGATION_BUTTON_BEEN_CLICKED + "_" + clientReservationNavigationActionId;
    }

    public static boolean saveDisplayDivergentTab(boolean value) {
        // commit() writes synchronously and returns whether the write succeeded, unlike the
        // apply() calls elsewhere.
        return getUserPrefs().edit().putBoolean(KEY_DISPLAY_DIVERGENT_TAB, value).commit();
    }

    public static void saveCurrentServiceId(int value) {
        getUserPrefs().edit().putInt(KEY_CURRENT_SERVICE_ID, value).apply();
    }

    public static boolean getDisplayDivergentTab() {
        return getUserPrefs().getBoolean(KEY_DISPLAY_DIVERGENT_TAB, false);
    }

    public static int getCurrentServiceId() {
        // Returns -1 when no service id has been saved.
        return getUserPrefs().getInt(KEY_CURRENT_SERVICE_ID, -1);
    }
}
