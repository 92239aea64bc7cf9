/*
 * Lets the driver change their password using three fields: current, new and confirmation. The
 * form is submitted from the OK button or the Send action on the confirmation field. The new
 * password and its confirmation must match before any request is sent. While the server call runs,
 * a loading dialog is shown. Success shows the server's optional message and closes the screen;
 * failure shows the error in an alert.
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

import androidx.appcompat.widget.Toolbar;

import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.JSONUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;

import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity {

    private static final String LOG_TAG = UpdatePasswordActivity.class.getSimpleName();

    private EditText mEditTextCurrentPassword;
    private EditText mEditTextNewPassword;
    private EditText mEditTextNewPasswordConfirm;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditTextCurrentPassword = findViewById(R.id.activity_updatePassword_editText_currentPassword);
        mEditTextNewPassword = findViewById(R.id.activity_updatePassword_editText_newPassword);

        mEditTextNewPasswordConfirm = findViewById(R.id.activity_updatePassword_editText_newPasswordConfirm);
        // The Send action on the last field submits the form just as the OK button does; other
        // actions are reported as not handled.
        mEditTextNewPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    updateCustomerPassword();
                    return true;
                }
                return false;
            }
        });
    }

    public void onButtonClicked(View v) {
        switch(v.getId()) {
            case R.id.activity_updatePassword_button_ok:
                updateCustomerPassword();
                break;
        }
    }

    private void updateCustomerPassword() {
        // Hide keyboard
        hideSoftKeyboard();

        // Inputs are trimmed, so leading or trailing spaces are neither compared nor sent. There
        // is no emptiness check, so two empty new-password fields count as matching and are sent
        // to the server.
        final String currentPassword = mEditTextCurrentPassword.getText().toString().trim();
        final String newPassword = mEditTextNewPassword.getText().toString().trim();
        final String confirmPassword = mEditTextNewPasswordConfirm.getText().toString().trim();

        // Check
        if(!newPassword.equals(confirmPassword)) {
            Utils.showToast(UpdatePasswordActivity.this, getString(R.string.message_error_passwordEntryTypo));
            return;
        }

        // Dismissed in both callbacks; a mismatch returns before this point, so no dialog is left
        // showing.
        mProgressDialog = AlertHelper.showLoading(this);

        RalbetiaRestClientRequest.updateUserPassword(currentPassword, newPassword, confirmPassword, new RalbetiaDriverRestClientCallback(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                // The message is optional: a missing key yields null and no toast is shown, but
                // the screen still closes.
                String message = JSONUtils.getString(jsonObject, "message", null);
                if(!TextUtils.isEmpty(message)) {
                    Utils.showToast(UpdatePasswordActivity.this, message);
                }
                finish();
            }

            @Override
            public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage) {
                mProgressDialog.dismiss();
                AlertUtils.showAlertDialog(UpdatePasswordActivity.this, errorMessage);
            }
        });
    }
}
