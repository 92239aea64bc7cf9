/*
 * Runs when OneSignal receives a remote notification, before it is shown. It logs the
 * notification's additional data and completes the event with the notification unchanged, so it is
 * displayed exactly as sent.
 */
package com.telvetec.ralbetia.driver.notification;

import android.content.Context;

import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;
import com.telvetec.ralbetia.driver.utility.DLog;

import org.json.JSONObject;

public class PNotificationReceivedHandler implements OneSignal.OSRemoteNotificationReceivedHandler {
    private static final String TAG = PNotificationReceivedHandler.class.getSimpleName();

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {
        JSONObject data = event.getNotification().getAdditionalData();
        DLog.v(TAG, "notification received with data : "+data);
        // OneSignal shows the notification once the event is completed.
        event.complete(event.getNotification());

    }
}
