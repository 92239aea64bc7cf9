/*
 * Runs as a foreground service that keeps location tracking and road-map updates alive.
 * doStartService starts it, as a foreground service on Android O and later. onCreate posts the
 * permanent notification and starts the location and road-map managers. onDestroy stops those
 * managers and the deviation alert manager, then tells DriverApp's debug tracker. Binding is not
 * supported, since onBind returns null, so the service is only ever started and stopped.
 */
package com.telvetec.ralbetia.driver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.manager.AppNotificationManager;
import com.telvetec.ralbetia.driver.manager.DeviationAlertManager;
import com.telvetec.ralbetia.driver.manager.RoadMapManager;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;

public class DriverAppService extends Service {

    private static final String TAG = DriverAppService.class.getSimpleName();

    private AppNotificationManager mNotificationManager;

    private AppLocationManager mLocationManager;
    private RoadMapManager         mRoadMapManager;
    private DeviationAlertManager  mDeviationAlertManager;

    public DriverAppService() {
        super();

        // The managers are fetched through getInstance in the constructor, before onCreate runs.
        mNotificationManager = AppNotificationManager.getInstance();

        mLocationManager = AppLocationManager.getInstance();
        mRoadMapManager = RoadMapManager.getInstance();
        mDeviationAlertManager = DeviationAlertManager.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DLog.v(TAG,"LIFECYCLE -> onCreate");

        // This must come first: after startForegroundService, Android requires startForeground
        // within a few seconds, or it stops the app.
        setPermanentNotification();

        mLocationManager.start();
        mRoadMapManager.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.v(TAG,"LIFECYCLE -> onDestroy");

        mLocationManager.stop();
        mRoadMapManager.stop();
        mDeviationAlertManager.stop();

        // Relies on DriverApp.onCreate having created the tracker.
        DriverApp.getDebugActivityTracker().onDriverAppServiceDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        DLog.v(TAG,"LIFECYCLE -> onBind");

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, possibly with a
        // null intent, which this method ignores.
        return START_STICKY;
    }

    private void setPermanentNotification() {
        String notificationContent = getString(R.string.notification_content);
        startForeground(AppNotificationManager.NOTIFICATION_ID_APP, mNotificationManager.createAppNotification(notificationContent));
    }

    public static void doStartService(Context context) {
        DLog.v(TAG,"doStartService()");

        Intent serviceIntent = new Intent(context, DriverAppService.class);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void doStopService(Context context) {
        DLog.v(TAG,"doStopService()");

        Intent serviceIntent = new Intent(context, DriverAppService.class);

        context.stopService(serviceIntent);
    }

    public static boolean isServiceOver(final RalbetiaRestErrorCode errorCode) {
        // A null code returns false. Only the stop-service codes 801 to 806, end of shift 820 and
        // location turned off 821 mean the service is over.
        if (errorCode == null) {
            return false;
        }
        switch (errorCode) {
            case STOP_SERVICE_801:
            case STOP_SERVICE_802:
            case STOP_SERVICE_803:
            case STOP_SERVICE_804:
            case STOP_SERVICE_805:
            case STOP_SERVICE_806:
            case DRIVER_SHIFT_DID_END_820:
            case TURN_OFF_LOCATION_821:
                return true;
            default:
                return false;
        }
    }
}
