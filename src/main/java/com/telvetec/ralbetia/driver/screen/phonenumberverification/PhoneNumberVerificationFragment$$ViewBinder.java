/*
 * Looks up the fragment's country picker, phone number box, resend button and four code boxes in
 * the inflated view, stores each in the fragment's field, and routes their events to the
 * fragment's handlers. One local, view, is reused for each lookup, so each view's listeners are
 * attached right after its lookup. Text changes pass the whole current text and focus changes pass
 * the new focus state. The four code boxes share one focus handler, which also receives the box.
 * unbind clears the same seven fields.
 */
package com.telvetec.ralbetia.driver.screen.phonenumberverification;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvetec.ralbetia.driver.R;

/**
 * Binds the views of fragment_phone_number_verification into the fragment's fields and wires its
 * handlers: the resend button's click, the phone number's text and focus changes, and the text
 * and focus changes of the four code boxes.
 */
public class PhoneNumberVerificationFragment$$ViewBinder<T extends PhoneNumberVerificationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup, so listeners set on it belong to whichever view was looked up last;
    // the attach calls must stay right after their own findRequiredView.
    View view;
    // findRequiredView fails when the id is absent from source; the string only names this binding
    // in that error.
    view = finder.findRequiredView(source, R.id.fragment_phoneNumberVerification_countryCodePicker, "field 'mCountryCodePicker'");
    // castView's result is assigned to the field's type, so a view of another type throws
    // ClassCastException here.
    target.mCountryCodePicker = finder.castView(view, R.id.fragment_phoneNumberVerification_countryCodePicker, "field 'mCountryCodePicker'");

    view = finder.findRequiredView(source, R.id.fragment_phoneNumberVerification_editText_phoneNumber, "field 'mEditTextPhoneNumber' and methods 'onPhoneNumberTextChanged' and 'onFocusPhoneNumberChanged'");
    target.mEditTextPhoneNumber = finder.castView(view, R.id.fragment_phoneNumberVerification_editText_phoneNumber, "field 'mEditTextPhoneNumber'");
    ((EditText) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole text after the edit; start, before and count are dropped. This also runs
        // when code calls setText on this box.
        target.onPhoneNumberTextChanged(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // A view holds a single focus listener, so this replaces any focus listener the box had.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusPhoneNumberChanged(hasFocus);
      }
    });

    view = finder.findRequiredView(source, R.id.fragment_phoneNumberVerification_button_resendCode, "field 'mButtonResendCode' and method 'onClickResendCode'");
    target.mButtonResendCode = finder.castView(view, R.id.fragment_phoneNumberVerification_button_resendCode, "field 'mButtonResendCode'");
    // Quick repeated taps send a single resend request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickResendCode();
      }
    });

    // The four code boxes repeat the same steps and differ only in the text handler each one
    // calls, from onTextChangedFirst to onTextChangedFourth.
    view = finder.findRequiredView(source, R.id.fragment_phoneNumberVerification_editText_code1, "field 'mEditText1' and methods 'onTextChangedFirst' and 'onFocusChanged'");
    target.mEditText1 = finder.castView(view, R.id.fragment_phoneNumberVerification_editText_code1, "field 'mEditText1'");
    ((EditText) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChangedFirst(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // Each box gets a fresh listener, and all four lead to onFocusChanged, which tells the boxes
    // apart by the view it receives.
    view.setOnFocusChangeListener(codeFocusListener(finder, target));

    view = finder.findRequiredView(source, R.id.fragment_phoneNumberVerification_editText_code2, "field 'mEditText2' and methods 'onTextChangedSecond' and 'onFocusChanged'");
    target.mEditText2 = finder.castView(view, R.id.fragment_phoneNumberVerification_editText_code2, "field 'mEditText2'");
    ((EditText) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChangedSecond(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view.setOnFocusChangeListener(codeFocusListener(finder, target));

    view = finder.findRequiredView(source, R.id.fragment_phoneNumberVerification_editText_code3, "field 'mEditText3' and methods 'onTextChangedThird' and 'onFocusChanged'");
    target.mEditText3 = finder.castView(view, R.id.fragment_phoneNumberVerification_editText_code3, "field 'mEditText3'");
    ((EditText) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChangedThird(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view.setOnFocusChangeListener(codeFocusListener(finder, target));

    view = finder.findRequiredView(source, R.id.fragment_phoneNumberVerification_editText_code4, "field 'mEditText4' and methods 'onTextChangedFourth' and 'onFocusChanged'");
    target.mEditText4 = finder.castView(view, R.id.fragment_phoneNumberVerification_editText_code4, "field 'mEditText4'");
    ((EditText) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChangedFourth(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view.setOnFocusChangeListener(codeFocusListener(finder, target));
  }

  /**
   * One listener per code box; it hands the focused box, cast to EditText, to onFocusChanged.
   */
  private View.OnFocusChangeListener codeFocusListener(final ButterKnife.Finder finder, final T target) {
    return new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // v is the box whose focus changed; castParam casts it to EditText for onFocusChanged's
        // first parameter, and the string and index arguments only name the methods and positions
        // for the error of a failed cast.
        target.onFocusChanged(finder.<EditText>castParam(v, "onFocusChange", 0, "onFocusChanged", 0), hasFocus);
      }
    };
  }

  @Override
  public void unbind(T target) {
    // Clears only the fields bound above; the listeners attached in bind stay on the views.
    target.mCountryCodePicker = null;
    target.mEditTextPhoneNumber = null;
    target.mButtonResendCode = null;
    target.mEditText1 = null;
    target.mEditText2 = null;
    target.mEditText3 = null;
    target.mEditText4 = null;
  }
}
