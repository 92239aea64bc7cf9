/*
 * Shows and controls a looping route-deviation alert. notificationReceived stores the alert's
 * title, message, action label, position and next place id in fields. It creates the
 * PersistentNotification subclass once and shows it unless paused. The subclass reads those fields
 * each time it builds the notification, so a new alert replaces the content of the current one.
 * pause and resume hide and show the same instance, stop discards it, and confirmDriverDeviation
 * ends the alert before reporting the deviation to the server.
 */
package com.telvetec.ralbetia.driver.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;
import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.activity.MainActivity;
import com.telvetec.ralbetia.driver.notification.DeviationReceiver;
import com.telvetec.ralbetia.driver.notification.PersistentNotification;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;

import java.util.Date;

import org.json.JSONObject;

public class DeviationAlertManager {

    private static final String TAG = "DeviationAlertManager";

    private final Context mContext;
    private final static DeviationAlertManager ourInstance = new DeviationAlertManager();
    public static final String EXTRA_LATLNG = "extra-latlng";
    public static final String EXTRA_NEXT_PLACE_ID = "extra_next_place_id";
    /**
     * Set by pause() and cleared by resume(). While it is set, incoming alerts update the stored
     * data but are not shown.
     */
    private boolean mPause;
    private PersistentNotification mPersistentNotification;
    private String mTitle;
    private String mMessage;
    private String mAction;
    private double mLatitude;
    private double mLongitude;
    /**
     * These fields hold only the latest alert; each call to notificationReceived overwrites them.
     */
    private int mNextPlaceId;

    private DeviationAlertManager() {
        mContext = DriverApp.getAppContext();
    }

    public static DeviationAlertManager getInstance() {
        return ourInstance;
    }

    public void notificationReceived(String title, String message, String action, double latitude, double longitude, int nextPlaceId) {

        mTitle = title;
        mMessage = message;
        mAction = action;
        mLatitude = latitude;
        mLongitude = longitude;
        mNextPlaceId = nextPlaceId;

        if (mPersistentNotification == null) {
            mPersistentNotification = new RalbetiaPersistentNotification(mContext, AppNotificationManager.NOTIFICATION_ID_DEVIATION);
        }

        // Called on every alert, even while paused, before any show().
        mPersistentNotification.resetStartTimeAndLoop();
        if (!mPause) {
            mPersistentNotification.show();
        }
    }

    public void resume() {

        mPause = false;

        if (mPersistentNotification != null) {

            DLog.v(TAG, "Deviation notif -> resume");

            // Shows the alert even if it was not paused before, with the data of the last alert
            // received.
            mPersistentNotification.show();

        } else {
            DLog.v(TAG, "Deviation notif -> resume but nothing to show");
        }
    }

    public void pause() {

        mPause = true;

        if (mPersistentNotification != null) {

            mPersistentNotification.hide();

            DLog.v(TAG, "Deviation notif -> pause");

        } else {
            DLog.v(TAG, "Deviation notif -> pause but nothing to pause");
        }
    }

    public void stop() {

        if (mPersistentNotification != null) {

            mPersistentNotification.hide();
            // Dropping the instance makes the next notificationReceived build a new one, and makes
            // resume() show nothing until then.
            mPersistentNotification = null;

            DLog.v(TAG, "Deviation notif -> cancel");

        } else {
            DLog.v(TAG, "Deviation notif -> stop but no deviation alert in progress");
        }
    }

    public void confirmDriverDeviation(int nextPlaceId, RalbetiaDriverRestClientCallback callback) {

        // The alert is ended first, so it stops whatever the outcome of the request.
        stop();

        if (callback == null) {
            // A null callback falls back to one that only logs the result.
            callback = new DeviationRequestCallback();
        }

        RalbetiaRestClientRequest.confirmDriverDeviation(nextPlaceId, callback);
    }

    private class RalbetiaPersistentNotification extends PersistentNotification {

        public RalbetiaPersistentNotification(Context context, int notificationId) {
            super(context, notificationId);
        }

        @Override
        protected NotificationCompat.Builder createNotification(Context context, int loop, Date startTime) {

            DLog.v(TAG, "create notification for loop: " + loop);

            Intent notificationIntent = new Intent(mContext, MainActivity.class);
            // The action lets MainActivity tell a tap on the deviation alert apart from a tap on
            // the app notification.
            notificationIntent.setAction(AppNotificationManager.ACTION_ROUTE_DEVIATION);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_01")
                    .setContentTitle(mTitle)
                    .setContentText(mMessage)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setChannelId("channel_01")
                    .setOngoing(true);

            // The action button is added only when the screen is on and unlocked; otherwise the
            // notification has just its tap intent. The button broadcasts to DeviationReceiver
            // with the stored position and next place id.
            if (Helper.isDeviceScreenAwake(context) && !Helper.isDeviceLocked(context)) {
                Intent receiverIntent = new Intent(context, DeviationReceiver.class);
                receiverIntent.putExtra(EXTRA_LATLNG, new LatLng(mLatitude, mLongitude));
                receiverIntent.putExtra(EXTRA_NEXT_PLACE_ID, mNextPlaceId);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so the button carries the latest alert's position and place id.
                PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(0, mAction, receiverPendingIntent);
            }

            return builder;
        }

        @Override
        protected Uri createSound(Context context, int loop, Date startTime) {

            long delay = 30 * 1000; // 30 seconds

            int soundToPlay;

            // Loops built within 30 s of startTime play the deviation sound and later loops play
            // the silent resource. A loop built 45 s after the start gets silence; one built at 10
            // s gets the alert sound.
            if ((new Date().getTime() - startTime.getTime()) > delay) {
                soundToPlay = R.raw.silence;
            } else {
                soundToPlay = R.raw.deviation;
            }

            // The android.resource URI form lets the notification load a raw resource by its id.
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + soundToPlay);
        }
    }

    class DeviationRequestCallback extends RalbetiaDriverRestClientCallback {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            DLog.v(TAG, "Deviation request callback success: " + jsonObject);
        }

        @Override
        public void onFailed(RalbetiaRestErrorCode error, String errorMessage) {
            DLog.v(TAG, "Deviation request callback error: " + errorMessage);
        }
    }
}
