/*
 * Handles the broadcast sent when the driver taps the deviation alert's action. It first confirms
 * the deviation to DeviationAlertManager for the carried next place id. It then opens the driver's
 * chosen navigation app toward the carried coordinates, or opens the app's start screen when no
 * navigation intent can be built.
 */
package com.telvetec.ralbetia.driver.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.telvetec.ralbetia.driver.activity.SplashActivity;
import com.telvetec.ralbetia.driver.manager.DeviationAlertManager;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.IntentHelper;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;

public class DeviationReceiver extends BroadcastReceiver {
    private static final String TAG = DeviationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        DLog.v(TAG, "onReceive deviation button click -> go now.");

        LatLng latLng = intent.getParcelableExtra(DeviationAlertManager.EXTRA_LATLNG);
        // 999 is used when the intent carries no next place id.
        int nextPlaceId = intent.getIntExtra(DeviationAlertManager.EXTRA_NEXT_PLACE_ID, 999);
        DeviationAlertManager.getInstance().confirmDriverDeviation(nextPlaceId, null);

        String appName = SharedPrefUtils.getNavigationAppChoice();
        // A missing preference is only logged, and the null name is still passed to IntentHelper
        // to pick the app.
        if (appName == null) {
            DLog.w(TAG, "WARNING !! Cannot find navigation preference -> google map by default", null);
        }
        Intent newIntent = IntentHelper.getNavigationAppIntent(appName, latLng);
        if (newIntent == null) {
            newIntent = SplashActivity.createIntentStartApp(context);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity,
            // so startActivity needs a new task.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        } else {
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        }
    }


}
