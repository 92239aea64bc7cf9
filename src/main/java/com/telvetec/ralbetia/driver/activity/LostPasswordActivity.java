/*
 * Lets a user request a password-reset email. The keyboard's Send action and the button both call
 * resetPassword, which rejects a blank entry, shows a loading dialog and sends the trimmed address
 * through RalbetiaRestClientRequest. Success shows the server's "message" as a toast when there is
 * one and closes the screen; failure dismisses the loading dialog and shows the error text in a
 * dialog. Because the callback is built with this activity, a server popup in the response is
 * shown before the success handler runs.
 */
package com.telvetec.ralbetia.driver.activity;

import android.app.ProgressDialog;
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

import org.json.JSONObject;

public class LostPasswordActivity extends BaseActivity
{
    // Log

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "LostPasswordActivity";

    // Views

    private EditText mEditTextEmail;
    /**
     * Loading dialog for the current request; replaced on each send and dismissed in both callback
     * branches.
     */
    private ProgressDialog mProgressDialog;

    // Override

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_password);

        mEditTextEmail = findViewById(R.id.activity_lostPassword_editText_email);
        mEditTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                boolean handled = false;

                // Only the Send action is consumed; returning false leaves other actions to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    resetPassword();
                    hideSoftKeyboard();
                    handled = true;
                }

                return handled;
            }
        });
    }

    public void onButtonClicked(View view)
    {
        // Dismiss keyboard on any button click
        hideSoftKeyboard();

        switch (view.getId())
        {
            // Only this button id triggers a reset; other ids do nothing beyond hiding the
            // keyboard.
            case R.id.activity_lostPassword_button:

                resetPassword();

                break;
        }
    }

    // Private

    private void resetPassword()
    {
        // The check is on the trimmed text, so an entry of only spaces counts as empty.
        if (TextUtils.isEmpty(mEditTextEmail.getText().toString().trim()))
        {
            AlertUtils.showAlertDialog(LostPasswordActivity.this, getString(R.string.message_error_emptyField));
            return;
        }

        // Shown only after validation passes, so an empty entry never leaves a loading dialog
        // open.
        mProgressDialog = AlertHelper.showLoading(LostPasswordActivity.this);
        RalbetiaRestClientRequest.resetUserPasswordEmail(
                mEditTextEmail.getText().toString().trim(),
                new RalbetiaDriverRestClientCallback(this)
                {
                    @Override
                    public void onSuccess(JSONObject response)
                    {
                        mProgressDialog.dismiss();

                        // A missing key gives null, so no toast appears but the screen still
                        // closes.
                        String message = JSONUtils.getString(response, "message", null);
                        if (!TextUtils.isEmpty(message))
                        {
                            Utils.showToast(LostPasswordActivity.this, message);
                        }

                        finish();
                    }

                    @Override
                    public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage)
                    {
                        mProgressDialog.dismiss();
                        // The dialog is shown over this screen, which stays open so the user can
                        // correct the address.
                        AlertUtils.showAlertDialog(LostPasswordActivity.this, errorMessage);
                    }
                });
    }
}
