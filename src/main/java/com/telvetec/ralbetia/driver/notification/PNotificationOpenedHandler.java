/*
 * Reacts when the driver opens a OneSignal push notification. Only notifications whose additional
 * data has category "deviation" are handled; any other notification is just logged. For a
 * deviation, the title, body, first action button text, coordinates and next place id are read
 * from the notification and passed to DeviationAlertManager, which raises the in-app alert.
 */
package com.telvetec.ralbetia.driver.notification;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.telvetec.ralbetia.driver.manager.DeviationAlertManager;
import com.telvetec.ralbetia.driver.utility.DLog;

import org.json.JSONObject;

public class PNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    private static final String TAG = PNotificationOpenedHandler.class.getSimpleName();

    private static final String KEY_NOTIFICATION_CATEGORY ="category";
    private static final String KEY_DEVIATION_LATITUDE ="latitude";
    private static final String KEY_DEVIATION_LONGITUDE ="longitude";
    private static final String KEY_DEVIATION_NEXT_PLACE_ID ="next_place_id";

    /**
     * The match ignores case, so "Deviation" also counts. Null data gives false, and so does a
     * missing key, because optString then returns an empty string.
     */
    public static boolean isDeviation(JSONObject additionalData) {
        String category = additionalData == null ? null : additionalData.optString(KEY_NOTIFICATION_CATEGORY);
        return "deviation".equalsIgnoreCase(category);
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();

        DLog.v(TAG, "Notification processing with data : "+data);

        if (isDeviation(data)) {

            String title = result.getNotification().getTitle();
            String body = result.getNotification().getBody();
            // org.json's optDouble returns NaN for a missing or non-numeric value, and optInt
            // below returns 0.
            double latitude = result.getNotification().getAdditionalData().optDouble(KEY_DEVIATION_LATITUDE);
            double longitude = result.getNotification().getAdditionalData().optDouble(KEY_DEVIATION_LONGITUDE);
            // Only the first action button is read; its label is reused as the alert's button
            // text.
            String buttonText = result.getNotification().getActionButtons().get(0).getText();
            int nextPlaceId = result.getNotification().getAdditionalData().optInt(KEY_DEVIATION_NEXT_PLACE_ID);
            DeviationAlertManager.getInstance().notificationReceived(title, body, buttonText, latitude, longitude, nextPlaceId);
        }
    }
}
