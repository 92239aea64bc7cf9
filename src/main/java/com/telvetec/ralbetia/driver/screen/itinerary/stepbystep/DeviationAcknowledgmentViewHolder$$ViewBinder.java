/*
 * Fills the three view fields of DeviationAcknowledgmentViewHolder from its item view and wires
 * the OK button to onClickLetsGo. ButterKnife.bind in the holder's constructor runs bind, and
 * unbind clears the same fields again.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvetec.ralbetia.driver.R;

public class DeviationAcknowledgmentViewHolder$$ViewBinder<T extends DeviationAcknowledgmentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up as required, so a layout without one of these ids fails at bind time
    // rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.textView_new_address, "field 'mTextViewNewAddress'");
    target.mTextViewNewAddress = finder.castView(view, R.id.textView_new_address, "field 'mTextViewNewAddress'");
    view = finder.findRequiredView(source, R.id.button_ok, "field 'mButtonOk' and method 'onClickLetsGo'");
    target.mButtonOk = finder.castView(view, R.id.button_ok, "field 'mButtonOk'");
    // The debouncing listener turns a burst of quick taps into a single onClickLetsGo call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLetsGo();
      }
    });
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mTextViewNewAddress = null;
    target.mButtonOk = null;
    target.mProgressBar = null;
  }
}
