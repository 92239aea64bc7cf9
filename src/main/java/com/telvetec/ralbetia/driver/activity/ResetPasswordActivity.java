package com.telvetec.ralbetia.driver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.JSONUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * Screen opened from a password reset link. It takes the token from the link, sends the new
 * password with it, and on success opens sign in and closes itself.
 */
public class ResetPasswordActivity extends BaseActivity {

    // --------------------------------------------------------------------------------------------
    // Private Final Static Attributes.
    // --------------------------------------------------------------------------------------------

    /** LOG_TAG */
    private static final String LOG_TAG = "ResetPasswordActivity";

    /** Position of the token when splitting an url (path). */
    private static final int TOKEN_POSITION_INDEX = 0;

    // --------------------------------------------------------------------------------------------
    // Private Attributes.
    // --------------------------------------------------------------------------------------------

    /** TextView used to display the user's entry of password. */
    private EditText mEditTextPassword;

    /** TextView used to display the user's entry of password confirmation. */
    private EditText mEditTextPasswordConfirm;

    /** The token retrieved from the uri. */
    private String mToken;

    /** Dialog used for loading. */
    private ProgressDialog mProgressDialog;

    // --------------------------------------------------------------------------------------------
    // Overridden Methods
    // --------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);

        // Get all the references.
        mEditTextPassword = findViewById(R.id.activity_resetPassword_editText_password);
        mEditTextPasswordConfirm = findViewById(R.id.activity_resetPassword_editText_passwordConfirm);

        mEditTextPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's send action on the confirmation field triggers the request.
                // Returning true marks that action as handled, and false leaves every other action
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    // Check the entries and send the password update request, as the button does.
                    onButtonClicked(findViewById(R.id.activity_resetPassword_button));

                    // Hide the keyboard.
                    hideSoftKeyboard();
                    return true;
                }

                return false;
            }
        });


        retrieveTokenFromIntent();

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // retrieveTokenFromIntent reads getIntent(). Without replacing it here, a second link
        // opened on the running screen would keep the first link's token.
        setIntent(intent);

        retrieveTokenFromIntent();
    }

    // --------------------------------------------------------------------------------------------
    // Interface Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Method used to handle the click on the reset button.
     *
     * @param view the clicked view.
     */
    public void onButtonClicked(View view) {

        int viewId = view.getId();

        // Button Reset the Password.
        if (viewId == R.id.activity_resetPassword_button) {

            // Both fields must be non-empty and equal as typed (untrimmed). The values sent to the
            // server are trimmed.
            if (TextUtils.isEmpty(mEditTextPassword.getText().toString()) || TextUtils.isEmpty(mEditTextPasswordConfirm.getText().toString())) {
                AlertUtils.showAlertDialog(this, getString(R.string.message_error_emptyField));
            } else if (!mEditTextPassword.getText().toString().equals(mEditTextPasswordConfirm.getText().toString())) {
                AlertUtils.showAlertDialog(this, getString(R.string.message_error_passwordEntryTypo));
            } else {

                // Update the password.
                updatePassword();

            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // Private Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Retrieve the token from the given intent (uri).
     */
    private void retrieveTokenFromIntent() {

        // Get the data the intent contains.
        Uri uri = getIntent().getData();

        // Get the token from this uri.
        List<String> segments = uri.getPathSegments();
        // The token is the first path segment of the link, so the link's path must have at least
        // one segment. A path of "/abc123" gives the token "abc123".
        mToken = segments.get(TOKEN_POSITION_INDEX);
    }

    /**
     * Reset the user's password
     */
    private void updatePassword() {

        // Launch a spinner.
        mProgressDialog = AlertHelper.showLoading(this);

        // Launch the request.
        RalbetiaRestClientRequest.resetUserPassword(mEditTextPassword.getText().toString().trim(),
                mEditTextPasswordConfirm.getText().toString().trim(), mToken, new RalbetiaDriverRestClientCallback(this) {

                    // The server message is optional. If it is missing or empty, no toast is
                    // shown. The screen finishes after opening sign in, so back does not return to
                    // it.
                    @Override
                    public void onSuccess(JSONObject response) {

                        // Dismiss the dialog.
                        mProgressDialog.dismiss();

                        //Extract the message from the response.
                        String message = JSONUtils.getString(response, "message", null);

                        if (!TextUtils.isEmpty(message))
                            Utils.showToast(ResetPasswordActivity.this, message);

                        // Launch the sign in activity.
                        Intent intent = new Intent(ResetPasswordActivity.this, SignInActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    // The spinner is dismissed on both outcomes. On failure the screen stays open
                    // with the entered values, so the user can try again.
                    @Override
                    public void onFailed(RalbetiaRestErrorCode restErrorCode, String errorMessage) {

                        // Hide the loading symbol.
                        mProgressDialog.dismiss();

                        // Show an error message.
                        AlertUtils.showAlertDialog(ResetPasswordActivity.this, errorMessage);
                    }
                });
    }
}
