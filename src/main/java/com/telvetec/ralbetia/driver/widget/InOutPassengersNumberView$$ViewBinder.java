/*
 * Finds the pick-up and drop-off info texts in the widget's view and stores them in
 * InOutPassengersNumberView's fields; unbind sets both to null.
 */
package com.telvetec.ralbetia.driver.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;

/**
 * Binds the two count views of view_in_out_passengers_number into InOutPassengersNumberView's @BindView fields.
 */
public class InOutPassengersNumberView$$ViewBinder<T extends InOutPassengersNumberView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_view_pickup_info, "field 'mTextViewInfoPickUp'");
    // The result is cast to TextView before the assignment, so a view of any other class throws
    // ClassCastException here rather than later in the widget.
    target.mTextViewInfoPickUp = (TextView) finder.castView(view, R.id.text_view_pickup_info, "field 'mTextViewInfoPickUp'");
    view = finder.findRequiredView(source, R.id.text_view_dropoff_info, "field 'mTextViewInfoDropOff'");
    target.mTextViewInfoDropOff = (TextView) finder.castView(view, R.id.text_view_dropoff_info, "field 'mTextViewInfoDropOff'");
  }

  @Override
  public void unbind(T target) {
    // Both fields are null after this; the widget must not use them until bind runs again.
    target.mTextViewInfoPickUp = null;
    target.mTextViewInfoDropOff = null;
  }
}
