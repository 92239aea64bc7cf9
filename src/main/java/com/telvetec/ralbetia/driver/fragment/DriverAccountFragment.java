/*
 * Profile screen for the current driver: it shows name, email and phone from
 * Driver.getCurrentUser, and its confirm button validates edits to name, phone and password. The
 * host activity must implement Callback, which receives the log-out click. The host must also be a
 * BaseActivity, because both click handlers cast to it to hide the keyboard. onViewCreated binds
 * the views that setUpUi and the confirm handler read. Validation replaces each unchanged field
 * with null, so all-null means there is nothing to save.
 */
package com.telvetec.ralbetia.driver.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.activity.BaseActivity;
import com.telvetec.ralbetia.driver.utility.AlertHelper;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;

public class DriverAccountFragment extends Fragment {

    private static final String LOG_TAG = "DriverAccountFragment";

    private Callback mCallback;
    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private TextView mTextViewEmail;
    private EditText mEditTextPhone;
    private EditText mEditTextPassword2;
    private EditText mEditTextPassword1;
    private Button mButtonConfirm;

    public static DriverAccountFragment newInstance() {
        return new DriverAccountFragment();
    }

    public interface Callback {
        public void onMyProfileFragmentDidClickLogOut();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // This throws ClassCastException at attach time if the activity does not implement
        // Callback, rather than at the first log-out click.
        mCallback = (Callback) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditTextFirstName = view.findViewById(R.id.editText_firstName);
        mEditTextLastName = view.findViewById(R.id.editText_lastName);
        mTextViewEmail = view.findViewById(R.id.textView_email);
        mEditTextPhone = view.findViewById(R.id.editText_phone);
        mEditTextPassword1 = view.findViewById(R.id.editText_password1);
        mEditTextPassword2 = view.findViewById(R.id.editText_password2);
        mButtonConfirm = view.findViewById(R.id.button_confirm);

        view.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Names and phone are trimmed before comparison, so " Ann " matches a stored "Ann"
                // and becomes null. Passwords are read untrimmed, so spaces in them count.
                String firstName = mEditTextFirstName.getText().toString().trim();
                String lastName = mEditTextLastName.getText().toString().trim();
                String phoneNumber = mEditTextPhone.getText().toString().trim();
                String pass1 = mEditTextPassword1.getText().toString();
                String pass2 = mEditTextPassword2.getText().toString();

                // The handler stops at the first empty required field and marks only that field; a
                // later empty field gets no error until this one is filled.
                if (TextUtils.isEmpty(firstName)) {
                    mEditTextFirstName.setError(getString(R.string.error_empty_field));
                    return;
                }
                else if (firstName.equals(Driver.getCurrentUser().getFirstName())) {
                	// first name hasn't changed.
                	// send null.
                	firstName = null;
                }
                
                if (TextUtils.isEmpty(lastName)) {
                    mEditTextLastName.setError(getString(R.string.error_empty_field));
                    return;
                }
                else if (lastName.equals(Driver.getCurrentUser().getLastName())) {
                	// last name hasn't changed.
                	// send null.
                	lastName = null;
                }
                
                if (TextUtils.isEmpty(phoneNumber)) {
                    mEditTextPhone.setError(getString(R.string.error_empty_field));
                    return;
                }
                else if (phoneNumber.equals(Driver.getCurrentUser().getPhoneNumber())) {
                	// phone hasn't changed.
                	// send null.
                	phoneNumber = null;
                }
                
                
                // Both fields empty means the password is left unchanged. One filled and one empty
                // counts as a mismatch: for example, pass1 "abc" and pass2 "" are not both empty
                // and not equal, so the alert shows.
                if (TextUtils.isEmpty(pass1) && TextUtils.isEmpty(pass2)) {
                	
                	// password has not been set.
                	// send null for both fields.
                	
                	pass1 = null;
                	pass2 = null;
                	
                } else if (!pass1.equals(pass2)) {
                	
                	// password fields are not the same
                    AlertUtils.showAlertDialog(getActivity(), getString(R.string.error_password_and_confirmation_are_different));
                    return;
                    
                } else if (TextUtils.isEmpty(pass1)) {
                	
                	// pass1 is empty
                    mEditTextPassword1.setError(getString(R.string.login_invalid_password));
                    return;
                    
                } else if (TextUtils.isEmpty(pass2)) {
                	
                	// pass2 is empty
                    mEditTextPassword2.setError(getString(R.string.login_invalid_password));
                    return;
                }


                // Only when every field is unchanged and no password was typed does the handler
                // skip the loader. In that case it resets the form through setUpUi(false), which
                // re-reads the stored values.
                if (firstName == null && phoneNumber == null && lastName == null && pass1 == null && pass2 == null) {

                    setUpUi(false);

                }
                else {
                    AlertHelper.showLoading(getActivity());

                    ((BaseActivity) getActivity()).hideSoftKeyboard();
                }
            }
        });

        view.findViewById(R.id.textView_logOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((BaseActivity) getActivity()).hideSoftKeyboard();
                // Hides the keyboard first, then hands the log-out to the activity; the fragment
                // itself clears nothing.
                mCallback.onMyProfileFragmentDidClickLogOut();
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts in read mode, filled from the stored user. This relies on onViewCreated having
        // already bound the fields, which the fragment lifecycle order ensures.
        setUpUi(false);
        AlertHelper.showLoading(getActivity());
    }

    /**
     * With enabled false (read mode), the inputs are locked, email is shown, and the password
     * fields and confirm button are hidden; true gives the reverse. Read mode also overwrites the
     * inputs with the stored user's values, discarding any typed edits.
     */
    private void setUpUi(final boolean enabled) {
        mEditTextFirstName.setEnabled(enabled);
        mEditTextLastName.setEnabled(enabled);
        mEditTextPhone.setEnabled(enabled);

        mTextViewEmail.setVisibility(enabled ? View.GONE : View.VISIBLE);
        mEditTextPassword1.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mEditTextPassword2.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mButtonConfirm.setVisibility(enabled ? View.VISIBLE : View.GONE);

        if (!enabled) {
            mEditTextFirstName.setText(Driver.getCurrentUser().getFirstName());
            mEditTextLastName.setText(Driver.getCurrentUser().getLastName());
            mTextViewEmail.setText(Driver.getCurrentUser().getEmail());
            mEditTextPhone.setText(Driver.getCurrentUser().getPhoneNumber());
        }
    }
}
