/*
 * Routes the app at start: it sets up parameter handling, then sends the driver to sign in when no
 * server url is stored or no driver is signed in, and otherwise refreshes the driver and opens the
 * main screen or phone number verification. Every next screen is started for a result, and
 * onActivityResult opens the main screen after a successful sign in or verification and finishes
 * this activity in every other case, including when the main screen returns. Request failures show
 * a retry dialog that re-runs dispatch from the start, and FetchCallback holds the activity weakly
 * so a late driver fetch reply does not touch a finished screen.
 */
package com.telvetec.ralbetia.driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.SharedPrefs;
import com.telvetec.ralbetia.driver.screen.phonenumberverification.PhoneNumberVerificationActivity;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup;
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError;
import com.telvetec.ralbetia.sdk.parameters.ParametersManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /** LOG_TAG */
    private static final String LOG_TAG = "SplashActivity";

    /**
     * Request codes that let onActivityResult tell which started screen has returned.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_MAIN = 2;
    private static final int REQUEST_CODE_PHONE_NUMBER_VERIFICATION = 3;

    // --------------------------------------------------------------------------------------------
    // Intent Factory Methods.
    // --------------------------------------------------------------------------------------------

    /**
     * Create an intent used to Log Out the user.
     *
     * @param context
     *
     * @return the needed intent.
     */
    public static Intent createIntentLogOut(Context context) {

        Intent intent = new Intent(context, SplashActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing SplashActivity in the
        // task, so logging out unwinds the screens stacked on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Create an intent used to Start the app.
     *
     * @param context
     *
     * @return the needed intent.
     */
    public static Intent createIntentStartApp(Context context) {

        return new Intent(context, SplashActivity.class);
    }

    // --------------------------------------------------------------------------------------------
    // Overridden methods.
    // --------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display the splash layout.
        setContentView(R.layout.activity_splash);

        dispatch();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // For example, backing out of sign in returns RESULT_CANCELED with REQUEST_CODE_SIGN_IN
        // and falls to finish; any result with REQUEST_CODE_MAIN also finishes, since that code
        // has no branch.
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == RESULT_OK) {
            launchMain();
        } else if (requestCode == REQUEST_CODE_PHONE_NUMBER_VERIFICATION && resultCode == RESULT_OK) {
            launchMain();
        } else {
            finish();
        }
    }


    // --------------------------------------------------------------------------------------------
    // Private Methods.
    // --------------------------------------------------------------------------------------------

    private void dispatch() {

        // Initialize the parameters manager with the shared preferences.
        ParametersManager.INSTANCE.init(SharedPrefs.INSTANCE);

        manageServerSettingConfig();

        // A null url sends the driver straight to sign in without any request; otherwise the
        // parameters for the stored server are fetched before the current driver is read.
        String lastServerUrl = SharedPrefUtils.getLastServerUrl();
        if(lastServerUrl == null) {
            launchLogin();
        } else {
            ParametersManager.INSTANCE.fetch(null, new RalbetiaRestClientCallback() {
                @Override
                public void onFailed(final RalbetiaRestErrorCode restErrorCode, final String errorMessage, final JSONError jsonError) {
                    // Retry re-runs all of dispatch, including ParametersManager.init and the
                    // stored url check.
                    showErrorDialog(errorMessage);
                }

                @Override
                public void onAuthenticationFailed(final JSONError jsonError) {
                    // An authentication failure only calls Helper.logOut; no screen is started
                    // from this callback.
                    Helper.logOut();
                }

                @Override
                public void onSuccess(final JSONObject jsonObject, final JSONPopup jsonPopup) {
                    // No signed-in driver: go to the sign in screen.
                    Driver driver = Driver.getCurrentUser();
                    // The current driver is read only after the parameters arrive; null means no
                    // one is signed in.
                    if (driver == null) {
                        launchLogin();
                    } else {
                        fetchDriverData(driver);
                    }
                }
            });
        }

    }

    /**
     * Method used to launch to the sign in screen.
     */
    private void launchLogin() {
        startActivityForResult(SignInActivity.createIntent(this), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Method used to fetch all user data.
     *
     * @param driver - user.
     */
    private void fetchDriverData(final Driver driver) {
        // The callback keeps only a weak reference to this activity, and its result decides
        // between the main screen and phone verification.
        driver.fetchInBackground(new FetchCallback(this));
    }

    /**
     * Method used to retry loading user or to go back to login.
     *
     * @param errorMessage - message displayed in debug mode.
     */
    private void showDebugErrorDialog(final String errorMessage) {
        AlertHelper.showAlertDialog(this,
                null, errorMessage, null,
                getString(R.string.button_retry), getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dispatch();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (SplashActivity.this.isFinishing()) return;
                        // Log out the user.
                        Helper.logOut();

                        launchLogin();
                    }
                });
    }

    private void showErrorDialog(final String errorMessage) {
        // Unlike the driver fetch failure, this alert offers only retry, with no cancel button.
        AlertHelper.showAlertDialog(this, null, errorMessage, null, getString(R.string.button_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dispatch();
            }
        });
    }

    private void checkPhoneNumber() {
        // Reads the driver refreshed by fetchInBackground; an unvalidated phone leads to
        // verification, whose RESULT_OK brings the driver to launchMain through onActivityResult.
        if (Driver.getCurrentUser().getProfile().isPhoneValidated()) {
            launchMain();
        } else {
            launchPhoneNumberVerification();
        }
    }

    /** This method launch the MainActivity */
    private void launchMain() {
        Intent intent = MainActivity.createIntent(this);
        // Started for a result so that the main screen's return reaches onActivityResult, which
        // finishes this activity because REQUEST_CODE_MAIN has no branch there.
        startActivityForResult(intent, REQUEST_CODE_MAIN);
    }

    private void launchPhoneNumberVerification() {
        Intent intent = PhoneNumberVerificationActivity.createIntent(this, false, Driver.getCurrentUser().getPhoneNumber());
        startActivityForResult(intent, REQUEST_CODE_PHONE_NUMBER_VERIFICATION);
    }

    private void manageServerSettingConfig() {


    }

    /**
     * A static nested class holding a WeakReference, so a pending fetch does not keep a destroyed
     * SplashActivity alive; each method re-reads the reference and does nothing when the activity
     * is gone or finishing.
     */
    private static class FetchCallback extends RalbetiaDriverRestClientCallback {
        private final WeakReference<SplashActivity> activityRef;

        public FetchCallback(SplashActivity activity) {
            super(activity);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(final JSONObject accessJson) {
            final SplashActivity activity = activityRef.get();
            // Territory parameters are applied before checkPhoneNumber decides which screen to
            // open.
            if (activity != null && !activity.isFinishing()) {
                // Apply the parameters of the driver's current territory, as sign in does.
                ParametersManager.INSTANCE.setCurrentTerritoryParams(Driver.getCurrentUser().getCurrentTerritory());
                activity.checkPhoneNumber();
            }
        }

        @Override
        public void onFailed(final RalbetiaRestErrorCode restErrorCode, final String errorMessage) {

            final SplashActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Retry re-runs dispatch on the held activity from the start; cancel only finishes
                // the activity.
                AlertHelper.showAlertDialog(activity,
                        null, errorMessage, null,
                        activity.getString(R.string.button_retry), activity.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                activity.dispatch();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Close.
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                        });
            }
        }

        private void askLogOut() {

            final Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                AlertHelper.showAlertDialog(activity,
                        null, "Debug only feature.", null,
                        activity.getString(R.string.activity_account_signOut), activity.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {

                                Helper.logOut();
                                activity.finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                activity.finish();
                            }
                        });
            }
        }
    }
}
