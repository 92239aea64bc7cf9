/*
 * Collects an email, a password and a society id, checks them, and signs a driver in against a
 * server url built from the society id. A login click validates the form, blocks repeated clicks
 * through mIsSigningIn, points the SDK at the society url and saves it, fetches server parameters,
 * and only then sends the credentials. Every failure on that path dismisses the progress dialog,
 * saves a null server url and shows an alert whose button re-enables login. On success it stores
 * the society id, sets up push notifications from the returned keys, applies territory parameters
 * and finishes with RESULT_OK. The lost password link points the SDK at the same url without
 * saving it, and the fixed isDebugMode flag chooses between the society id field and the debug
 * server and location controls.
 */
package com.telvetec.ralbetia.driver.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.onesignal.OneSignal;
import com.telvetec.ralbetia.driver.BuildConfig;
import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.manager.AppLocationManager;
import com.telvetec.ralbetia.driver.notification.PNotificationOpenedHandler;
import com.telvetec.ralbetia.driver.screen.serversettings.ServerSettingsActivity;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.driver.utility.notifications.OneSignalProvider;
import com.telvetec.ralbetia.sdk.RalbetiaSDK;
import com.telvetec.ralbetia.sdk.User;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup;
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError;
import com.telvetec.ralbetia.sdk.parameters.ParametersManager;
import com.telvetec.ralbetia.sdk.serversettings.ServerManager;
import com.telvetec.ralbetia.sdk.serversettings.objects.Server;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;

import io.ralbetia.models.backend.parameters.PServerParameters;
import io.ralbetia.ralbetia_android_design_system_module.puiview.PUITextInputForm;
import io.ralbetia.ralbetia_android_design_system_module.puiview.PUITextInputInfoForm;
import io.ralbetia.utils.Toolbox;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity {

    /** LOG_TAG */
    private static final String LOG_TAG = "SignInActivity";

    /**
     * Fixed at false, so onCreate shows the society id field and hides the debug server and
     * location controls, and onClickLogin always calls loadServer and never calls
     * storeCustomServer.
     */
    private static final Boolean isDebugMode = false;

    /** TextView used to display the user's entry of email. */
    private EditText mTextViewEmail;

    /** TextView used to display the user's entry of password. */
    private EditText mTextViewPassword;

    /** TextView used to display the societyId the user's device entry . */
    private PUITextInputForm mTextViewSocietyId;

    /** TextView used to customize server settings */
    private TextView mTextViewDebugServer;

    /** Switch used to toggle location update. */
    private Switch mSwitchUpdate;

    /** Layout block for features Location. */
    private ConstraintLayout mBlockLocationUpdate;

    /** Build and Version of App. */
    private TextView mVersionApp;

    /** Dialog used to show sign in progress. */
    private ProgressDialog mProgressDialog;

    /** True if a login attempt on this screen is pending. */
    private boolean mIsSigningIn;

    // --------------------------------------------------------------------------------------------
    // Intent Factory Methods.
    // --------------------------------------------------------------------------------------------

    /**
     * @param context - context
     *
     * @return intent.
     */
    public static Intent createIntent(Context context) {
        // SplashActivity starts this screen with startActivityForResult, so the RESULT_OK set
        // after a successful sign in reaches its onActivityResult.
        return new Intent(context, SignInActivity.class);
    }

    // --------------------------------------------------------------------------------------------
    // Overridden Methods
    // --------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signin);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar); //Set toolbar instead of action bar
        setTitle(R.string.activity_title_login);

        // Must run before showAppVersion, which hides mTextViewDebugServer and would find that
        // field still null if showDebugSettings had not looked it up first.
        showDebugSettings(isDebugMode);
        showAppVersion(false);

        // Get all references.
        mTextViewEmail = findViewById(R.id.activity_signin_editText_email);
        mTextViewPassword = findViewById(R.id.activity_signin_editText_password);

        // Builds and attaches the society id form before showSocietyIdField or hideSocietyIdField
        // run, because both of them dereference mTextViewSocietyId.
        initSocietyIdField();

        // Fill email Field (pre login)
        String lastEmailLogin = SharedPrefUtils.getLastLoginEmail();
        mTextViewEmail.setText(lastEmailLogin);

        if(!isDebugMode){
            showSocietyIdField();
        } else {
            hideSocietyIdField();
        }

        // Button "Password Lost".
        View textViewForgotPassword = findViewById(R.id.activity_signin_textView_forgot_password);
        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops on an empty or space-containing society id and leaves the error on the
                // field, because the url passed to the SDK below is built from that id.
                if (!isSocietyIdValid()) return;
                // The society's server, as loadServer gives it, but not saved (a saved url means a
                // prior sign in).
                RalbetiaSDK.initialize(SignInActivity.this, User.Type.DRIVER, societyServerUrl(), null, false);
                // Redirect to the Password Lost Activity.
                Intent intent = new Intent(SignInActivity.this, LostPasswordActivity.class);
                startActivity(intent);
            }
        });

        removePushUsername();
    }

    private void initSocietyIdField(){
        // The form is created in code rather than found in the layout; its view is added to the
        // activity_sign_in_client_id placeholder further down.
        mTextViewSocietyId = new PUITextInputInfoForm(this, null);
        View viewForm = mTextViewSocietyId.getView();

        viewForm.findViewById(R.id.block_text_input).setBackground(getDrawable(R.drawable.bkg_edittext));
        // Fixes the input block to 48 dp high, converted to pixels by the screen density: at
        // density 2.0 this gives 96 px, and Math.round turns a fractional result into whole
        // pixels, so density 1.5 gives exactly 72.
        viewForm.findViewById(R.id.block_text_input).setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Math.round(48f * getResources().getDisplayMetrics().density)));

        viewForm.findViewById(R.id.imageView_text_input_form).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info icon opens a dialog with the society id explanation and hint and a
                // single OK button.
                Toolbox.Companion.showSimpleCustomDialog(SignInActivity.this, getString(R.string.TEXT_SET_SOCIETY_ID), getString(R.string.PLACEHOLDER_SET_SOCIETY_ID), null, getString(R.string.button_ok), null);
            }
        });
        mTextViewSocietyId.getInputField().setTypeface(Typeface.DEFAULT);
        mTextViewSocietyId.getInputField().setTextSize(18f);
        // Eight dp of left padding in pixels, for example 8 × 3.0 = 24 px on a density 3.0 screen;
        // top, right and bottom are set to zero.
        int padding = Math.round(8f * getResources().getDisplayMetrics().density);
        mTextViewSocietyId.getInputField().setPadding( padding, 0, 0 , 0);

        // Prefills the society id saved after the last successful sign in, so a returning driver
        // finds it already filled alongside the saved email.
        if(SharedPrefUtils.getReleaseClientServerId() != null) {
            mTextViewSocietyId.getInputField().setText(SharedPrefUtils.getReleaseClientServerId());
        }
        ViewGroup placeHolder = findViewById(R.id.activity_sign_in_client_id);

        placeHolder.addView(viewForm);

        mTextViewSocietyId.setHint(getString(R.string.PLACEHOLDER_SET_SOCIETY_ID));
    }

    /**
     * Method used to configure and display the field societyId.
     */
    private void showSocietyIdField() {
        // Both the placeholder and the form view inside it are made visible, since either one
        // being hidden would keep the field off screen.
        findViewById(R.id.activity_sign_in_client_id).setVisibility(View.VISIBLE);
        mTextViewSocietyId.getView().setVisibility(View.VISIBLE);
    }

    /**
     * Method used to hide Society id field for dev mode.
     */
    private void hideSocietyIdField() {
        findViewById(R.id.activity_sign_in_client_id).setVisibility(View.GONE);
        mTextViewSocietyId.getView().setVisibility(View.GONE);
    }

    /**
     * Points the SDK at the society's server and saves that url; onClickLogin calls this before
     * the parameter fetch, and each failure path there saves null, so a society id that failed is
     * not kept as the stored server.
     */
    private void loadServer(){
        String url = societyServerUrl();
        RalbetiaSDK.initialize(SignInActivity.this, User.Type.DRIVER, url, null, false);
        SharedPrefUtils.saveServerUrl(url);
    }

    private String societyServerUrl() {
        // Built from the url_scheme string, a fixed start. prefix, the society id as typed and a
        // fixed domain suffix; for the id acme the host becomes start.acme followed by that
        // suffix. The id is inserted without escaping, and isSocietyIdValid rejects empty ids and
        // spaces before a click uses it.
        return getString(R.string.url_scheme) + "://start." + mTextViewSocietyId.getTextValue() + ".driverapp.example";
    }

    /**
     * Method used to configure and display debug Server settings
     */
    private void showDebugSettings(boolean showDebugSettings) {

        // Both views are looked up here even when the debug branch is skipped, so that
        // showAppVersion can use mTextViewDebugServer afterwards.
        mTextViewDebugServer = findViewById(R.id.activity_signin_textView_debug_server);
        mBlockLocationUpdate = findViewById(R.id.activity_signin_block_location);

        if (showDebugSettings) {
            showServerSetting();
            showLocationUpdateSwitch();
        } else {
            mTextViewDebugServer.setVisibility(View.GONE);
            mBlockLocationUpdate.setVisibility(View.GONE);
        }
    }

    /**
     * Method used to configure and display server settings
     */
    private void showServerSetting() {

        mTextViewDebugServer = findViewById(R.id.activity_signin_textView_debug_server);
        mTextViewDebugServer.setVisibility(View.VISIBLE);

        // Without an active server the label is made visible but gets no text and no click
        // listener here.
        if (ServerManager.INSTANCE.getActiveServer() != null) {
            mTextViewDebugServer.setText(ServerManager.INSTANCE.getActiveServerName());

            mTextViewDebugServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ServerSettingsActivity.Companion.createIntent(SignInActivity.this);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Method used to configure and display the location update switch.
     */
    private void showLocationUpdateSwitch() {

        mBlockLocationUpdate = findViewById(R.id.activity_signin_block_location);
        mSwitchUpdate = findViewById(R.id.activity_signin_switch);

        // The switch is on by default.
        mSwitchUpdate.setChecked(true);

        // Display the switch.
        mBlockLocationUpdate.setVisibility(View.VISIBLE);

        // Launch the update request of the location.
        mSwitchUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each toggle starts or stops the shared AppLocationManager instance; setChecked(true)
            // runs before this listener is attached, so the initial checked state does not start
            // updates by itself.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Start or stop the location update.
                if (isChecked) {
                    AppLocationManager.getInstance().start();
                } else {
                    AppLocationManager.getInstance().stop();
                }
            }
        });
    }

    /**
     * Configure and Display Software Version App.
     * @param isDisplay true displays, false else.
     */
    private void showAppVersion(boolean isDisplay){
        String version;

        mVersionApp = findViewById(R.id.activity_signin_textView_version);

        if(isDisplay) {
            mVersionApp.setVisibility(View.VISIBLE);
            // The label reads the about_version string, a space and BuildConfig.VERSION_NAME.
            version = getString(R.string.about_version) + " " + BuildConfig.VERSION_NAME;
            mVersionApp.setText(version);
        } else {
            mVersionApp.setVisibility(View.GONE);
            // Also hides the debug server label, which showDebugSettings must already have
            // assigned.
            mTextViewDebugServer.setVisibility(View.GONE);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Public Interface Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    @SuppressWarnings("unused")
    public void onClickLogin(View view) {

        // Validation comes before the double-click guard, so an invalid form never sets
        // mIsSigningIn and the driver can correct the fields and tap again at once.
        if(!areInputValuesValid())
            return;

        // Stays true while a request is in flight or its error alert is open; it is cleared only
        // on sign in success or by the button of the alert from showErrorDialog.
        if (mIsSigningIn) {
            return; // Prevent double click.
        }

        mIsSigningIn = true;

        Utils.hideSoftKeyboard(this);

        if(!isDebugMode) {
            loadServer();
        }

        // Kept in a field so that each of the nested callbacks below can dismiss it.
        mProgressDialog = AlertUtils.showLoading(SignInActivity.this, getString(R.string.login_progress_connexion));

        // Server parameters are fetched first and the credentials are sent only from its
        // onSuccess, so a wrong society url fails here before the password leaves the device.
        ParametersManager.INSTANCE.fetch(null, new RalbetiaRestClientCallback() {
            @Override
            public void onFailed(RalbetiaRestErrorCode restErrorCode, String errorMessage, JSONError jsonError) {

                mProgressDialog.dismiss();
                showErrorDialog(errorMessage);
                // Saves a null url in place of the one loadServer stored, so a society server that
                // failed is not remembered.
                SharedPrefUtils.saveServerUrl(null);
            }

            @Override
            public void onAuthenticationFailed(JSONError jsonError) {

                mProgressDialog.dismiss();
                // Shows the detail message carried by the server's JSON error, then clears the
                // saved url as in onFailed.
                showErrorDialog(jsonError.getJSONErrorDetail().getMessage());
                SharedPrefUtils.saveServerUrl(null);
            }

            @Override
            public void onSuccess(JSONObject jsonObject, JSONPopup jsonPopup) {

                // The email is trimmed here; the password is sent as typed, spaces included.
                Driver.signInInBackground(
                        mTextViewEmail.getText().toString().trim(),
                        mTextViewPassword.getText().toString(),
                        PServerParameters.UserSettings.LoginType.EMAIL,
                        new RalbetiaDriverRestClientCallback(SignInActivity.this) {

                            @Override
                            public void onSuccess(JSONObject accessJson) {

                                mProgressDialog.dismiss();
                                // Saved only after a successful sign in; initSocietyIdField
                                // prefills the field from this value on the next visit.
                                SharedPrefUtils.saveReleaseClientServerId(mTextViewSocietyId.getTextValue());

                                // Init oneSignal
                                initNotificationsManager(accessJson);

                                if(isDebugMode) {
                                    storeCustomServer();
                                }
                                // Display the message returned by the server, if any.
                                String message = accessJson.optString("message");
                                // optString returns an empty string when message is absent, so no
                                // toast is shown in that case.
                                if (!TextUtils.isEmpty(message)) {
                                    Utils.showToast(SignInActivity.this, message);
                                }
                                // Apply the parameters of the driver's current territory.
                                ParametersManager.INSTANCE.setCurrentTerritoryParams(Driver.getCurrentUser().getCurrentTerritory());

                                // Cleared before finishing so the flag does not block a later
                                // attempt if this instance is reused.
                                mIsSigningIn = false;

                                // The splash screen opens the main screen when it receives
                                // RESULT_OK for its sign in request.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailed(RalbetiaRestErrorCode restErrorCode, String errorMessage) {
                                mProgressDialog.dismiss();

                                // Forget the server url.
                                SharedPrefUtils.saveServerUrl(null);

                                // Display an error message.
                                showErrorDialog(errorMessage);
                            }
                        });
            }
        });

    }

    /**
     * Method used to configure and store debug server settings.
     */
    private void storeCustomServer() {

        // Set the debug server as active and store the current token for it.
        Server server = ServerManager.INSTANCE.initActiveServer("fleet.driverapp.example", BuildConfig.BUILD_TYPE_HOST_PREFIX);
        // The token of the driver who just signed in is stored for the server that
        // initActiveServer made active.
        String token = Driver.getCurrentUser().getToken();
        ServerManager.INSTANCE.storeToken(server, token);
    }

    private void showErrorDialog(final String errorMessage) {
        // The alert's button is the only place a failed attempt clears mIsSigningIn, so login
        // stays blocked until the driver acknowledges the error.
        AlertUtils.showAlertDialog(SignInActivity.this, errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reset the connection action.
                mIsSigningIn = false;
            }
        });
    }

    /**
     * Trimmed before the check, so an email made only of spaces counts as empty and gets the error
     * on its field.
     */
    private boolean isEmailInputValid(){
        // Verify the email entry.
        if (TextUtils.isEmpty(mTextViewEmail.getText().toString().trim())) {
            mTextViewEmail.setError(getString(R.string.login_invalid_email));
            return false;
        }
        return true;
    }

    /**
     * The check trims, but onClickLogin sends the password untrimmed; a password with surrounding
     * spaces passes here and is sent as typed, while one of only spaces fails.
     */
    private boolean isPasswordInputValid(){
        // Verify the password entry.
        if (TextUtils.isEmpty(mTextViewPassword.getText().toString().trim())) {
            mTextViewPassword.setError(getString(R.string.login_invalid_password));
            return false;
        }
        return true;
    }

    private boolean isSocietyIdValid(){
        // Checked only while the form is visible; when hidden, any value is accepted. For example
        // " acme" is non-empty after trimming but contains a space and gets the default error,
        // while "acme" passes and clears an earlier error through hideErrorContent.
        if(mTextViewSocietyId.getView().getVisibility() == View.VISIBLE){
            if (TextUtils.isEmpty(mTextViewSocietyId.getTextValue().toString().trim())) {
                mTextViewSocietyId.getInputField().setError(getString(R.string.PLACEHOLDER_ERROR_SET_SOCIETY_ID));
                return false;
            } else if(mTextViewSocietyId.getText().contains(" ")) {
                mTextViewSocietyId.getInputField().setError(getString(R.string.message_error_default));
                return false;
            }
            mTextViewSocietyId.hideErrorContent();
        }
        return true;
    }

    private boolean areInputValuesValid() {
        // The && stops at the first invalid field, so with both email and password empty only the
        // email shows an error until it is filled.
        return isEmailInputValid() && isPasswordInputValid() && isSocietyIdValid();
    }

    /**
     * Method used to init OneSignal with Provider
     */
    private void initNotificationsManager(JSONObject accessJson) {

        String oneSignalAppId;

        try {
            // Throws JSONException if api_keys or onesignal_app_id is missing; the catch only
            // prints it, so sign in still completes and DriverApp.oneSignalProvider is not
            // replaced.
            oneSignalAppId = accessJson.getJSONObject("api_keys").getString("onesignal_app_id");
            OneSignalProvider oneSignalProvider = new OneSignalProvider(DriverApp.getAppContext());

            oneSignalProvider.init(oneSignalAppId, "REMOTE", new PNotificationOpenedHandler(), OneSignal.LOG_LEVEL.NONE);

            // The provider is stored in DriverApp before refreshApisWithUserInfo is called.
            DriverApp.oneSignalProvider = oneSignalProvider;
            DriverApp.refreshApisWithUserInfo();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void removePushUsername(){
    }

}
