package com.telvetec.ralbetia.driver.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.sdk.utility.Utils;

/**
 * Base of every activity of the app: it tells DriverApp when an activity of the app is in the
 * foreground (DriverApp.isAppInBackground) and hides the soft keyboard on demand.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        DriverApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DriverApp.activityPaused();
    }

    public void hideSoftKeyboard() {
        Utils.hideSoftKeyboard(this);
    }
}
