/*
 * Lets the signed-in driver change their first name, last name, email and phone number. Fields
 * start empty, with the stored values as hints, so an empty field means "keep the stored value".
 * update() picks the path: changed profile fields go to the server first, and only when that
 * succeeds is a phone change sent. A phone change asks the server to send a code to the new number
 * and opens PhoneNumberVerificationActivity for a result; a successful verification closes this
 * screen. mProgressDialog is shown in update() and dismissed by whichever callback ends the chain.
 */
package com.telvetec.ralbetia.driver.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.DriverApp;
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.screen.phonenumberverification.PhoneNumberVerificationActivity;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;

import org.json.JSONObject;

public class UpdateAccountActivity extends BaseActivity {

    private static final String TAG = UpdateAccountActivity.class.getSimpleName();

    /**
     * Lets onActivityResult recognise the result coming back from the verification screen.
     */
    private static final int REQUEST_CODE_VERIFY_CODE = 1;

    @BindView(R.id.activity_updateAccount_countryCodePicker) CountryCodePicker mCountryCodePicker;

    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextEmail;
    private EditText mEditTextPhoneNumber;

    private ProgressDialog mProgressDialog;

    /**
     * Country calling code of the stored number, or the picker's selection when that number cannot
     * be parsed. hasPhoneNumberChanged compares against it so that changing only the country
     * counts as a change.
     */
    private int mOriginCountryCode;

    public static Intent createIntent(Context context) {
        return new Intent(context, UpdateAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_account);
        ButterKnife.bind(this);

        // Show the back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditTextFirstName = findViewById(R.id.activity_updateAccount_editText_firstName);
        mEditTextLastName = findViewById(R.id.activity_updateAccount_editText_lastName);
        mEditTextEmail = findViewById(R.id.activity_updateAccount_editText_email);
        mEditTextPhoneNumber = findViewById(R.id.activity_updateAccount_editText_phoneNumber);

        initViews();
    }

    /**
     * Only IME_ACTION_DONE submits; it hides the keyboard and runs update(). Returns true only for
     * that action, so other actions are reported as not handled.
     */
    boolean onPhoneNumberEditorAction(int actionId) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            Utils.hideSoftKeyboard(this);
            update();
            return true;
        }
        return false;
    }

    /**
     * Resets the form to the stored account. It runs on create, again after a successful
     * verification, and on a failed phone update, so it also rewrites mOriginCountryCode each
     * time.
     */
    private void initViews() {
        mEditTextFirstName.setText("");
        mEditTextLastName.setText("");
        mEditTextEmail.setText("");
        mEditTextPhoneNumber.setText("");

        Driver currentUser = Driver.getCurrentUser();
        mEditTextFirstName.setHint(currentUser.getFirstName());
        mEditTextLastName.setHint(currentUser.getLastName());
        mEditTextEmail.setHint(currentUser.getEmail());

        // Parse the phone number to remove the country code
        try {
            // With no default region the stored number must be in "+<code>..." form or
            // NumberParseException is thrown. In that case the picked country counts as the stored
            // one and the picker and phone hint stay unchanged.
            Phonenumber.PhoneNumber phoneNumber =
                    PhoneNumberUtil.getInstance().parse(
                            currentUser.getPhoneNumber(),
                            ""); // leave default region empty to try extract

            // Example: a stored "+33612345678" gives code 33 and national number 612345678; the
            // picker moves to 33 and the phone hint reads "612345678".
            int code = phoneNumber.getCountryCode();
            long nationalNumber = phoneNumber.getNationalNumber();

            DLog.i(TAG, "Code: " + code +
                    ", national number: " + nationalNumber);

            // Recorded as the baseline for hasPhoneNumberChanged, before the user can touch the
            // picker.
            mOriginCountryCode = phoneNumber.getCountryCode();

            mCountryCodePicker.setCountryForPhoneCode(phoneNumber.getCountryCode());
            mEditTextPhoneNumber.setHint(nationalNumber + "");
        } catch (NumberParseException e) {
            DLog.w(TAG, "NumberParseException", e);
            // On a parse failure the picker keeps its current country and the phone hint is not
            // set from the stored number.
            mOriginCountryCode = mCountryCodePicker.getSelectedCountryCodeAsInt();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed verification closes the screen; a cancelled one leaves the user's
        // inputs in place.
        if(requestCode == REQUEST_CODE_VERIFY_CODE && resultCode == RESULT_OK) {
            initViews();
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onButtonClicked(View v) {
        Utils.hideSoftKeyboard(this);

        switch (v.getId()) {
            case R.id.activity_updateAccount_button_ok:
                update();
                break;
        }
    }

    /**
     * Counts as changed if any digits are typed or the picker differs from the original country.
     * Example: origin 33, picker switched to 32 and field left empty gives true, and
     * updatePhoneNumber then reuses the hinted number with code 32.
     */
    private boolean hasPhoneNumberChanged() {
        return !TextUtils.isEmpty(mEditTextPhoneNumber.getText().toString().trim())
                || mOriginCountryCode != mCountryCodePicker.getSelectedCountryCodeAsInt();
    }

    private void updatePhoneNumber() {
        // Prepare phone number
        // An empty field keeps the stored national number, shown as the hint.
        final String typedNumber = mEditTextPhoneNumber.getText().toString();
        // A non-null hint holds the stored national number, so a country-only change still sends a
        // full number.
        final String phoneNumber = TextUtils.isEmpty(typedNumber.trim()) && mEditTextPhoneNumber.getHint() != null ? mEditTextPhoneNumber.getHint().toString() : typedNumber;
        final int countryCode = mCountryCodePicker.getSelectedCountryCodeAsInt();
        // Example: code 33 and number "612345678" give "+33612345678". The same string is passed
        // on to the verification screen.
        final String phone = "+" + countryCode + phoneNumber;

        // The resend-code request sends a code to the new number; the number is only changed
        // through the verification screen.
        RalbetiaRestClientRequest.resendValidationPhoneNumberCode(phone, new RalbetiaDriverRestClientCallback(this) {
            @Override public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                // Send to code verification
                startActivityForResult(
                        PhoneNumberVerificationActivity.createIntent(UpdateAccountActivity.this, true, phone),
                        REQUEST_CODE_VERIFY_CODE);
            }

            @Override public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage) {
                mProgressDialog.dismiss();

                /*
                 If a code was sent recently, go on to its verification.
                 In this activity it is about changing the phone number.
                 */
                if (errorCode == RalbetiaRestErrorCode.PHONE_NUMBER_CODE_SENT_RECENTLY) {
                    // A code sent recently is handled like success: the existing code can still be
                    // entered on the verification screen.
                    startActivityForResult(PhoneNumberVerificationActivity.createIntent(UpdateAccountActivity.this, true, phone), REQUEST_CODE_VERIFY_CODE);
                } else {
                    // Show error
                    initViews();
                    // initViews has just reset the picker and field, so the attempted country and
                    // number are put back for the user to correct.
                    mCountryCodePicker.setCountryForPhoneCode(countryCode);
                    mEditTextPhoneNumber.setText(phoneNumber);
                    AlertHelper.showAlertDialog(UpdateAccountActivity.this, errorMessage);
                }
            }
        });
    }

    private boolean hasInfoChanged(String firstName, String lastName, String email) {
        // Any non-empty field counts as changed, even if it equals the stored value; stored values
        // are not compared.
        return !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName) || !TextUtils.isEmpty(email);
    }

    private void update() {
        final String firstName = mEditTextFirstName.getText().toString().trim();
        final String lastName = mEditTextLastName.getText().toString().trim();
        final String email = mEditTextEmail.getText().toString().trim();

        // When profile fields and phone have both changed, the phone request only starts from the
        // profile update's success callback.
        if(
            hasInfoChanged(firstName, lastName, email)
        ) {
            mProgressDialog = AlertHelper.showLoading(this);

            // If phone number changed, need to check if we update data successfully then only continue the update phone number
            updateUserInfoFollowedByUpdatePhoneNumberIfNecessary(firstName, lastName, email);
        }
        else if(hasPhoneNumberChanged()) {
            mProgressDialog = AlertHelper.showLoading(this);
            updatePhoneNumber();
        }
        else { // Notify user to edit, case of all new fields are empty...
            Utils.showToast(this, getString(R.string.message_error_noFieldEdited));
        }
    }

    private void updateUserInfoFollowedByUpdatePhoneNumberIfNecessary(final String firstName, final String lastName, final String email) {
        // Empty inputs are replaced with the stored values, so the update always carries all three
        // fields.
        final String updatedFirstName = TextUtils.isEmpty(firstName) ? Driver.getCurrentUser().getFirstName() : firstName;
        final String updatedLastName = TextUtils.isEmpty(lastName) ? Driver.getCurrentUser().getLastName() : lastName;
        final String updatedEmail = TextUtils.isEmpty(email) ? Driver.getCurrentUser().getEmail() : email;

        Driver.getCurrentUser().update(updatedFirstName, updatedLastName, updatedEmail, new RalbetiaDriverRestClientCallback(this) {
            @Override public void onSuccess(JSONObject jsonObject) {
                // Refresh API's
                DriverApp.refreshApisWithUserInfo();

                // Checked again at callback time, so it uses whatever the phone field and picker
                // hold when the response arrives.
                if(hasPhoneNumberChanged()) {
                    updatePhoneNumber();
                } else {
                    mProgressDialog.dismiss();
                    finish();
                }
            }

            @Override public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage) {
                // On failure the phone step is skipped and the inputs stay in the form.
                mProgressDialog.dismiss();
                AlertUtils.showAlertDialog(UpdateAccountActivity.this, errorMessage);
            }
        });
    }
}
