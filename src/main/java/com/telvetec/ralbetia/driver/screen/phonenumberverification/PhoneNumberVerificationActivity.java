/*
 * Hosts the phone number verification screen: onCreate adds PhoneNumberVerificationFragment to the
 * content view with the number from the launching intent, and can turn on the action bar's up
 * arrow. The options menu handler logs the user out and sends them to the splash screen.
 */
package com.telvetec.ralbetia.driver.screen.phonenumberverification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telvetec.ralbetia.driver.activity.BaseActivity;
import com.telvetec.ralbetia.driver.activity.SplashActivity;
import com.telvetec.ralbetia.driver.utility.Helper;

public class PhoneNumberVerificationActivity extends BaseActivity {
    private static final String EXTRA_PHONE_NUMBER_STR = "EXTRA_PHONE_NUMBER_STR";
    private static final String EXTRA_ENABLE_BACK_HOME = "extra_enable_back_home";
    private static final int MENU_ITEM_LOG_OUT = 1;

    /**
     * The isLogout flag is stored under EXTRA_ENABLE_BACK_HOME, so it is what enables the up arrow
     * in onCreate; the number travels as a plain string extra.
     */
    public static Intent createIntent(Context context, boolean isLogout, String phoneNumber) {
        Intent i = new Intent(context, PhoneNumberVerificationActivity.class);
        i.putExtra(EXTRA_ENABLE_BACK_HOME, isLogout);
        i.putExtra(EXTRA_PHONE_NUMBER_STR, phoneNumber);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_ENABLE_BACK_HOME, false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER_STR);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PhoneNumberVerificationFragment.newInstance(phoneNumber))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    // Manage menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 1 calls Helper.logOut before starting the splash screen in log-out mode, and
        // returning true marks the selection as handled so it goes no further.
        if (item.getItemId() == MENU_ITEM_LOG_OUT) {
            Helper.logOut();
            startActivity(SplashActivity.createIntentLogOut(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
