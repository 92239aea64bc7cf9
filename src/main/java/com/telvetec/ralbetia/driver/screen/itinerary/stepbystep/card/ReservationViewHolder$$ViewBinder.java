/*
 * Wires a ReservationViewHolder to its inflated card layout. bind looks up each required child
 * view by id, casts it into the matching package-private field of the holder, and attaches click
 * listeners that forward to the holder's onClickCall and onClickMissing. bind must run before the
 * holder reads any of these fields. unbind clears the same ten fields, so the holder stops
 * referencing the views.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvetec.ralbetia.driver.R;

public class ReservationViewHolder$$ViewBinder<T extends ReservationViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from source, so every id listed here must exist
   * in the layout. The description string names the field and method for that failure message, and
   * castView converts the view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageButton_call, "field 'mImageButtonCall' and method 'onClickCall'");
    target.mImageButtonCall = finder.castView(view, R.id.imageButton_call, "field 'mImageButtonCall'");
    // DebouncingOnClickListener suppresses repeated clicks that arrive in quick succession, so a
    // fast double tap reaches onClickCall once instead of dialing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCall(p0);
      }
    });
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.textView_name, "field 'mTextViewName'");
    target.mTextViewName = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.textView_name, "field 'mTextViewName'");
    view = finder.findRequiredView(source, R.id.textView_passengers, "field 'mTextViewPassengers'");
    target.mTextViewPassengers = finder.castView(view, R.id.textView_passengers, "field 'mTextViewPassengers'");
    view = finder.findRequiredView(source, R.id.textView_extra_travel_number, "field 'mTextViewExtraTravelNumber'");
    target.mTextViewExtraTravelNumber = finder.castView(view, R.id.textView_extra_travel_number, "field 'mTextViewExtraTravelNumber'");
    view = finder.findRequiredView(source, R.id.slide_pickup_dropoff, "field 'mSlideButtonPickUpDropOff'");
    target.mSlideButtonPickUpDropOff = finder.castView(view, R.id.slide_pickup_dropoff, "field 'mSlideButtonPickUpDropOff'");
    // This view is both stored in a field and used as a click target, so the same view reference
    // gets the listener after the cast.
    view = finder.findRequiredView(source, R.id.button_missing, "field 'mButtonMissing' and method 'onClickMissing'");
    target.mButtonMissing = finder.castView(view, R.id.button_missing, "field 'mButtonMissing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickMissing(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.textView_done, "field 'mTextViewDone'");
    target.mTextViewDone = finder.castView(view, R.id.textView_done, "field 'mTextViewDone'");
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.textView_new_customer, "field 'mTextViewNewCustomer'");
    target.mTextViewNewCustomer = finder.castView(view, R.id.textView_new_customer, "field 'mTextViewNewCustomer'");
    view = finder.findRequiredView(source, R.id.textView_initial_pickup, "field 'mTextViewInitialPickup'");
    target.mTextViewInitialPickup = finder.castView(view, R.id.textView_initial_pickup, "field 'mTextViewInitialPickup'");
  }

  /**
   * Clears exactly the fields set in bind. The listeners stay attached to the views themselves and
   * still refer to target.
   */
  @Override public void unbind(T target) {
    target.mImageButtonCall = null;
    target.mTextViewName = null;
    target.mTextViewPassengers = null;
    target.mTextViewExtraTravelNumber = null;
    target.mSlideButtonPickUpDropOff = null;
    target.mButtonMissing = null;
    target.mTextViewDone = null;
    target.mProgressBar = null;
    target.mTextViewNewCustomer = null;
    target.mTextViewInitialPickup = null;
  }
}
