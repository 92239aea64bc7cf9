/*
 * Drives phone number verification: it prefills a country picker and a number field from the
 * argument, reformats the national number as the user types, asks the server to resend a code, and
 * checks a four-character code spread over four one-character boxes. A successful resend stores
 * its time in mLastResendCodeDate, and MyHandler then ticks once a second to keep the resend
 * button disabled with a countdown until WAITING_TIME_BEFORE_RESEND has passed. phoneNumber() and
 * code() read the views afresh on each call, so the resend request, the formatter and the final
 * check all use what is on screen at that moment. When onTextChangedFourth sees a complete code it
 * validates it, and success finishes the host activity with RESULT_OK.
 */
package com.telvetec.ralbetia.driver.screen.phonenumberverification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.fragment.BaseFragment;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;
import com.telvetec.ralbetia.sdk.utility.Utils;

import java.util.Date;

import org.json.JSONObject;

public class PhoneNumberVerificationFragment extends BaseFragment {
    private static final String TAG = "PhoneNumberVerificationFragment";
    /**
     * Cooldown in milliseconds after a successful resend; if a tick runs 20 ms after it, 4980 ms
     * remain and the label shows 4, and a tick at 4020 ms sees 980, which truncates to 0 and
     * enables the button again.
     */
    private static final long WAITING_TIME_BEFORE_RESEND = 5000L;

    CountryCodePicker mCountryCodePicker;
    EditText mEditTextPhoneNumber;
    Button mButtonResendCode;
    EditText mEditText1;
    EditText mEditText2;
    EditText mEditText3;
    EditText mEditText4;

    private String code;
    /**
     * Time of the last successful resend; null until one succeeds, and while it is null MyHandler
     * returns without touching the button.
     */
    private Date mLastResendCodeDate;
    /**
     * Built together with the fragment, so it uses the looper of the thread that constructs the
     * fragment and its messages update views from there.
     */
    private MyHandler mHandler = new MyHandler();

    public static PhoneNumberVerificationFragment newInstance(String phoneNumber) {
        PhoneNumberVerificationFragment fragment = new PhoneNumberVerificationFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_PHONE_NUMBER, phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARGS_PHONE_NUMBER = "args_phone_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_number_verification, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        String phoneNumber = getArguments().getString(ARGS_PHONE_NUMBER);
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // With an empty default region, parse only succeeds when the string carries its own
            // country code, such as a leading plus; otherwise the exception is logged below and
            // the picker and number field stay unfilled.
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phoneNumber, "");
            int code = number.getCountryCode();
            long nationalNumber = number.getNationalNumber();
            DLog.i(TAG, "Code: " + code + ", national number: " + nationalNumber);
            mCountryCodePicker.setCountryForPhoneCode(number.getCountryCode());
            // The separator pattern depends on the region, so the current text is reformatted
            // whenever the user picks another country.
            mCountryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
                @Override
                public void onCountrySelected() {
                    onPhoneNumberTextChanged(mEditTextPhoneNumber.getText());
                }
            });

            // Only the national digits go into the field; the country code lives in the picker,
            // and phoneNumber() joins the two again.
            mEditTextPhoneNumber.setText("" + nationalNumber);
        } catch (NumberParseException e) {
            DLog.w(TAG, "NumberParseException", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the countdown on return, since onPause drops pending ticks; with no resend yet
        // the handler simply returns.
        mHandler.sendEmptyMessage(MyHandler.MSG_UPDATE_TIMING);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending ticks so no countdown update runs on the views while the fragment is
        // paused.
        mHandler.removeMessages(MyHandler.MSG_UPDATE_TIMING);
    }

    private class MyHandler extends Handler {
        private static final int MSG_UPDATE_TIMING = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIMING:
                    if (mLastResendCodeDate == null) {
                        return;
                    }
                    // Milliseconds left of the cooldown; it goes negative once more than
                    // WAITING_TIME_BEFORE_RESEND has passed, and the truncating division below
                    // turns anything under 1000 into 0.
                    long timeBeforeRemaining = WAITING_TIME_BEFORE_RESEND - (new Date().getTime() - mLastResendCodeDate.getTime());
                    int secondsRemaining = (int)(timeBeforeRemaining / 1000L);
                    if (secondsRemaining > 0) {
                        mButtonResendCode.setEnabled(false);
                        mButtonResendCode.setText(getString(R.string.phone_number_verification_button_resend_in, String.valueOf(secondsRemaining)));
                        // A new tick is posted only while counting down, so the ticks stop by
                        // themselves once the button is enabled again.
                        sendEmptyMessageDelayed(MSG_UPDATE_TIMING, 1000L);
                    } else {
                        mButtonResendCode.setEnabled(true);
                        mButtonResendCode.setText(R.string.phone_number_verification_button_send);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void onClickResendCode() {
        // The code is sent to the number shown on screen, so an empty field is flagged and no
        // request is made.
        if (TextUtils.isEmpty(mEditTextPhoneNumber.getText().toString().trim())) {
            mEditTextPhoneNumber.setError(getString(R.string.message_error_emptyField));
            return;
        }

        final ProgressDialog loading = AlertHelper.showLoading(getActivity());
        final String phoneNumber = phoneNumber();
        RalbetiaRestClientRequest.resendValidationPhoneNumberCode(phoneNumber, new RalbetiaDriverRestClientCallback(getActivity()) {
            @Override
            public void onSuccess(JSONObject responseObject) {
                // A reply that comes once the screen is gone has nothing left to show.
                if (getActivity() == null) {
                    return;
                }
                loading.dismiss();
                // Recording the time and sending one tick starts the countdown that keeps the
                // button disabled.
                mLastResendCodeDate = new Date();
                mHandler.sendEmptyMessage(MyHandler.MSG_UPDATE_TIMING);
            }

            @Override
            public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                loading.dismiss();
                // On failure the last resend time stays as it was, so the button keeps whatever
                // state it already had.
                AlertHelper.showAlertDialog(getActivity(), errorMessage);
            }
        });

    }

    void onPhoneNumberTextChanged(CharSequence text) {
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // Parses the whole number rebuilt from picker and field, so separators already in the
            // text are dropped and the national number comes back as plain digits; a number that
            // does not parse leaves the text as it is.
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phoneNumber(), "");
            String regionCode = phoneNumberUtil.getRegionCodeForCountryCode(number.getCountryCode());
            String formattedNumber = "" + number.getNationalNumber();
            // Example number of the region without its country code, used as a pattern for the separators
            String pattern = "" + phoneNumberUtil.format(phoneNumberUtil.getExampleNumber(regionCode),
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    .replace("+", "")
                    .replaceFirst("" + number.getCountryCode(), "")
                    .trim();
            // Inserts each space or dash at the index it has in the pattern: with pattern 12 34-56
            // and digits 123456, index 2 gives 12 3456 and index 5 gives 12 34-56, while digits
            // 123 become 12 3 because index 5 is past their end.
            for (int i = 0; i < pattern.length(); i++) {
                String character = String.valueOf(pattern.charAt(i));
                if ((character.equals(" ") || character.equals("-")) && i < formattedNumber.length()) {
                    formattedNumber = formattedNumber.substring(0, i) + character
                            + formattedNumber.substring(i, formattedNumber.length());
                }
            }
            // Text is written only when it differs, so a value that is already formatted is not
            // written back again, and after a rewrite the cursor goes to the end.
            if (!text.toString().equals(formattedNumber)) {
                mEditTextPhoneNumber.setText(formattedNumber);
                mEditTextPhoneNumber.setSelection(formattedNumber.length());
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the cursor at the end when the field gains focus, where the formatter also leaves it
     * after a rewrite.
     */
    void onFocusPhoneNumberChanged(boolean hasFocus) {
        if (hasFocus) {
            mEditTextPhoneNumber.setSelection(mEditTextPhoneNumber.getText().length());
        }
    }

    /**
     * A code box is emptied as it gains focus so the next key replaces its character; with no
     * phone number entered yet, focus goes back to the number field with an error, since the code
     * cannot be checked without a number.
     */
    void onFocusChanged(EditText editText, boolean hasFocus) {
        if (hasFocus) {
            editText.setText("");
            if (TextUtils.isEmpty(mEditTextPhoneNumber.getText().toString().trim())) {
                mEditTextPhoneNumber.requestFocus();
                mEditTextPhoneNumber.setError(getString(R.string.message_error_emptyField));
            }
        }
    }

    /**
     * Keeps the box at one character: when typing adds a second, only the last character of the
     * raw text is kept, and exactly one character moves focus to the next box; whitespace does not
     * count toward the length. onTextChangedSecond and onTextChangedThird take the same steps for
     * their boxes.
     */
    void onTextChangedFirst(CharSequence text) {
        String keyboardPressed = text.toString().trim();


        if (keyboardPressed.length() > 1) {

            mEditText1.setText(String.valueOf(text.charAt(text.length() - 1)));
            mEditText1.setSelection(1);
        }
        if (keyboardPressed.length() == 1) {
            mEditText2.requestFocus();
        }
    }

    void onTextChangedSecond(CharSequence text) {
        String keyboardPressed = text.toString().trim();

        if (keyboardPressed.length() > 1) {

            mEditText2.setText(String.valueOf(text.charAt(text.length() - 1)));
            mEditText2.setSelection(1);
        }
        if (keyboardPressed.length() == 1) {
            mEditText3.requestFocus();
        }
    }

    void onTextChangedThird(CharSequence text) {
        String keyboardPressed = text.toString().trim();

        if (keyboardPressed.length() > 1) {

            mEditText3.setText(String.valueOf(text.charAt(text.length() - 1)));
            mEditText3.setSelection(1);
        }
        if (keyboardPressed.length() == 1) {
            mEditText4.requestFocus();
        }
    }

    void onTextChangedFourth(CharSequence text) {
        String keyboardPressed = text.toString().trim();

        // The last box checks the whole code first: once code() has exactly four characters it
        // hides the keyboard and validates, otherwise it only cuts its own box back to the last
        // character, with no later box to move focus to.
        if (codeValid()) {
            Utils.hideSoftKeyboard(getActivity());
            checkCode();
        } else {
            if (keyboardPressed.length() > 1) {

                mEditText4.setText(String.valueOf(text.charAt(text.length() - 1)));
                mEditText4.setSelection(1);
            }
        }
    }

    /**
     * Validates the number and code as currently shown through the current driver; on failure the
     * server's message is shown and the boxes keep their contents, so the user can edit and
     * trigger the check again.
     */
    private void checkCode() {
        final ProgressDialog loading = AlertHelper.showLoading(getActivity());
        Driver.getCurrentUser().validatePhoneNumber(phoneNumber(), code(), new RalbetiaDriverRestClientCallback(getActivity()) {
            @Override
            public void onSuccess(JSONObject responseObject) {
                if (getActivity() == null) {
                    return;
                }
                loading.dismiss();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailed(RalbetiaRestErrorCode errorCode, String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                loading.dismiss();
                AlertHelper.showAlertDialog(getActivity(), errorMessage);
            }
        });
    }

    /**
     * Joins the four boxes with whitespace trimmed; an empty box just shortens the result, so 1,
     * 2, an empty box and 4 give 124.
     */
    String code() {
        return mEditText1.getText().toString().trim() +
                mEditText2.getText().toString().trim() +
                mEditText3.getText().toString().trim() +
                mEditText4.getText().toString().trim();
    }

    /**
     * Rebuilds the number in international form: country code 33 and field text 6 12 34 give +336
     * 12 34, separators included, which the parse in onPhoneNumberTextChanged accepts.
     */
    String phoneNumber() {
        return "+" + mCountryCodePicker.getSelectedCountryCode() +
                mEditTextPhoneNumber.getText().toString().trim();
    }

    /**
     * Counts characters rather than filled boxes, so the code is valid only when code() yields
     * exactly four after trimming.
     */
    boolean codeValid() {
        return (code().length() == 4);
    }
}
