/*
 * Connects the update-account screen's views to UpdateAccountActivity. bind stores the country
 * code picker in the activity and routes the phone field's editor actions to the activity's
 * handler, and unbind drops the stored picker.
 */
package com.telvetec.ralbetia.driver.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hbb20.CountryCodePicker;
import com.telvetec.ralbetia.driver.R;

/**
 * Binds the country code picker of activity_update_account and wires the phone number field's
 * editor action (the keyboard's Done key) to onPhoneNumberEditorAction.
 */
public class UpdateAccountActivity$$ViewBinder<T extends UpdateAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names the field in
    // that failure.
    view = finder.findRequiredView(source, R.id.activity_updateAccount_countryCodePicker, "field 'mCountryCodePicker'");
    target.mCountryCodePicker = (CountryCodePicker) finder.castView(view, R.id.activity_updateAccount_countryCodePicker, "field 'mCountryCodePicker'");
    // The phone field is looked up only to attach a listener, so no field keeps it.
    view = finder.findRequiredView(source, R.id.activity_updateAccount_editText_phoneNumber, "method 'onPhoneNumberEditorAction'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only actionId reaches the activity, and its boolean result tells the TextView whether
        // the action was handled.
        return target.onPhoneNumberEditorAction(actionId);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The phone field keeps its listener, so only the picker reference is released.
    target.mCountryCodePicker = null;
  }
}
