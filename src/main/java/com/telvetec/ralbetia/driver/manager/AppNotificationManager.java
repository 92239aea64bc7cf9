/*
 * Builds and posts the app's ongoing notification, which opens MainActivity when tapped.
 * createAppNotification returns the Notification and, on Android O and later, creates its channel.
 * showAppNotification posts it under NOTIFICATION_ID_APP, so each call replaces the notification
 * already shown.
 */
package com.telvetec.ralbetia.driver.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.driver.notification.PersistentNotification;

public class AppNotificationManager {

    private static final String TAG = "AppNotificationManager";

    /**
     * Created eagerly when the class loads, so the application context must already be available
     * at first use.
     */
    private static AppNotificationManager ourInstance = new AppNotificationManager();

    private final Context mContext;
    private final NotificationManager mNM;

    private PersistentNotification mPersistentNotification;
    /**
     * String resource ids serve as notification ids, so distinct resources give distinct ints;
     * DeviationAlertManager uses the second one for its alert.
     */
    public static final int NOTIFICATION_ID_APP = R.string.location_notification_id;
    public static final int NOTIFICATION_ID_DEVIATION = R.string.deviation_notification_id;

    public static final String ACTION_EXIT_APP = "action-exit-app";
    /**
     * DeviationAlertManager sets this as the intent action when its alert opens MainActivity.
     */
    public static final String ACTION_ROUTE_DEVIATION = "action-route_deviation";

    private AppNotificationManager() {
        mContext = DriverApp.getAppContext();
        mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static AppNotificationManager getInstance() {
        return ourInstance;
    }

    /**
     * Builds the ongoing app notification.
     */
    public Notification createAppNotification(String text) {

        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        // Request code 0 and an intent without extras, so repeated calls match and reuse one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        Notification notification = new NotificationCompat.Builder(mContext, "my_channel_01")
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(DriverApp.getAppLabel(mContext))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setChannelId("my_channel_01")
                .build();

        // The channel is created again on every build; creating a channel whose id already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01",
                    "notification",
                    NotificationManager.IMPORTANCE_HIGH);
            mNM.createNotificationChannel(channel);
        }
        return notification;
    }

    /**
     * Show a notification while this service is running.
     */
    public void showAppNotification(String text) {

        // Send the notification.
        mNM.notify(NOTIFICATION_ID_APP, createAppNotification(text));
    }
}
