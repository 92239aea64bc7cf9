package com.telvetec.ralbetia.driver.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.objects.NavigationApp;
import com.telvetec.ralbetia.sdk.utility.Utils;

/**
 * Builds the intents that open a navigation app (named as in assets/navigation-apps.json) on a
 * destination, and tells whether an intent can be handled.
 */
public final class IntentHelper {

    private static final String GOOGLE_MAP = "GOOGLE_MAP";
    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

    private IntentHelper() {
    }

    public static boolean isAppInstalled(Context context, Intent intent) {
        return Utils.doesActivityExist(context, intent);
    }

    /**
     * Google Maps (also used when no app is named) gets its turn-by-turn URI
     * "google.navigation:q=lat,lng&mode=d" in its own package. Any other app gets the deeplink_url
     * of its entry in navigation-apps.json, where the placeholders {lat} and {lng} are replaced by
     * the destination's coordinates, e.g. "waze://?ll={lat},{lng}&navigate=yes". Returns null for
     * a name that is not in the list.
     */
    public static Intent getNavigationAppIntent(String appName, LatLng destination) {
        String latitude = String.valueOf(destination.latitude);
        String longitude = String.valueOf(destination.longitude);
        if (appName == null || GOOGLE_MAP.equals(appName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude + "&mode=d"));
            intent.setPackage(GOOGLE_MAPS_PACKAGE);
            return intent;
        }
        NavigationApp app = DriverApp.getNavigationAppManager().getAppFromName(appName);
        if (app == null) {
            return null;
        }
        String url = app.getIntent().replace("{lat}", latitude).replace("{lng}", longitude);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
