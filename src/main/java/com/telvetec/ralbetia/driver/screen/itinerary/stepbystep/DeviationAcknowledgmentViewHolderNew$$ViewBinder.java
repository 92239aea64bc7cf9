/*
 * Fills the address, OK button and progress bar fields of DeviationAcknowledgmentViewHolderNew
 * from its inflated view, and unbind clears them again. Unlike the other binder it attaches no
 * click listener, because the holder sets its own in bind.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import android.view.View;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;

public class DeviationAcknowledgmentViewHolderNew$$ViewBinder<T extends DeviationAcknowledgmentViewHolderNew> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_new_address, "field 'mTextViewNewAddress'");
    target.mTextViewNewAddress = finder.castView(view, R.id.textView_new_address, "field 'mTextViewNewAddress'");
    // The lookup fails at bind time if the layout lacks any of these ids.
    view = finder.findRequiredView(source, R.id.button_ok, "field 'mButtonOk'");
    target.mButtonOk = finder.castView(view, R.id.button_ok, "field 'mButtonOk'");
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mTextViewNewAddress = null;
    target.mButtonOk = null;
    target.mProgressBar = null;
  }
}
