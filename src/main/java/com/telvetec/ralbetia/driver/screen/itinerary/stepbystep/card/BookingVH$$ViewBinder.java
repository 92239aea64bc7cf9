/*
 * Wires a BookingVH to the views of an inflated reservation cell and releases them again. bind
 * looks up each required view id in source, casts it to the field's type and stores it on the
 * target. It also gives the call button a click listener that forwards to onClickCall. unbind sets
 * the same sixteen fields back to null. Every field bind fills is one that unbind clears, so the
 * two must be edited together when a view is added or removed.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvetec.ralbetia.driver.R;

/**
 * The type parameter lets the same binder fill any subclass of BookingVH, because it only touches
 * the fields declared there.
 */
public class BookingVH$$ViewBinder<T extends BookingVH> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each cast must read view before the next
    // findRequiredView call overwrites it.
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted description names
    // the field in that error. A layout missing any of these ids therefore fails at bind time, not
    // later with a null field.
    view = finder.findRequiredView(source, R.id.cell_reservation, "field 'mCell'");
    target.mCell = finder.castView(view, R.id.cell_reservation, "field 'mCell'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'mCheckBox'");
    target.mCheckBox = finder.castView(view, R.id.checkBox, "field 'mCheckBox'");
    // The description names both the field and the onClickCall method, because this one view
    // serves as a field and as a click target.
    view = finder.findRequiredView(source, R.id.imageButton_call, "field 'mImageButtonCall' and method 'onClickCall'");
    target.mImageButtonCall = finder.castView(view, R.id.imageButton_call, "field 'mImageButtonCall'");
    // The listener is set on the same view that was just cast, so it must stay before the next
    // lookup reassigns view. DebouncingOnClickListener drops rapid repeat taps, so onClickCall
    // runs once per burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCall(v);
      }
    });
    // This id, and a few below, come from the io.ralbetia.android_driver.Ralbetia.R class rather
    // than the package R. That R must resolve to the same inflated layout as the others.
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.textView_name, "field 'mTextViewName'");
    target.mTextViewName = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.textView_name, "field 'mTextViewName'");
    view = finder.findRequiredView(source, R.id.button_passengers, "field 'mButtonPassengers'");
    target.mButtonPassengers = finder.castView(view, R.id.button_passengers, "field 'mButtonPassengers'");
    view = finder.findRequiredView(source, R.id.textView_new_customer, "field 'mTextViewFreshCustomer'");
    target.mTextViewFreshCustomer = finder.castView(view, R.id.textView_new_customer, "field 'mTextViewFreshCustomer'");
    view = finder.findRequiredView(source, R.id.textView_customer_group, "field 'mTextViewCustomerGroup'");
    target.mTextViewCustomerGroup = finder.castView(view, R.id.textView_customer_group, "field 'mTextViewCustomerGroup'");
    view = finder.findRequiredView(source, R.id.textView_price, "field 'mTextViewPrice'");
    target.mTextViewPrice = finder.castView(view, R.id.textView_price, "field 'mTextViewPrice'");
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.imageView_isAccess, "field 'mImageViewAccess'");
    target.mImageViewAccess = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.imageView_isAccess, "field 'mImageViewAccess'");
    view = finder.findRequiredView(source, R.id.btn_choose_payment_mode, "field 'mBtnChoosePaymentMode'");
    target.mBtnChoosePaymentMode = finder.castView(view, R.id.btn_choose_payment_mode, "field 'mBtnChoosePaymentMode'");
    view = finder.findRequiredView(source, R.id.block_choose_payment_mode, "field 'mBlockChoosePaymentMode'");
    target.mBlockChoosePaymentMode = finder.castView(view, R.id.block_choose_payment_mode, "field 'mBlockChoosePaymentMode'");
    view = finder.findRequiredView(source, R.id.block_customer_tag, "field 'mBlockCustomerCustomFields'");
    target.mBlockCustomerCustomFields = finder.castView(view, R.id.block_customer_tag, "field 'mBlockCustomerCustomFields'");
    view = finder.findRequiredView(source, R.id.block_customer_reduction_profile_tag, "field 'mBlockCustomerReductionProfiles'");
    target.mBlockCustomerReductionProfiles = finder.castView(view, R.id.block_customer_reduction_profile_tag, "field 'mBlockCustomerReductionProfiles'");
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.block_booking_tag, "field 'mBlockBookingCustomFields'");
    target.mBlockBookingCustomFields = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.block_booking_tag, "field 'mBlockBookingCustomFields'");
    // The comment view is bound here, but BookingVH decides at runtime whether it is shown.
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.tv_booking_comment, "field 'mBookingComment'");
    target.mBookingComment = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.tv_booking_comment, "field 'mBookingComment'");
    view = finder.findRequiredView(source, R.id.tv_paid_info, "field 'mTextViewPaidInfo'");
    target.mTextViewPaidInfo = finder.castView(view, R.id.tv_paid_info, "field 'mTextViewPaidInfo'");
  }

  /**
   * Only view references are cleared; listeners set during bind stay attached to the views
   * themselves.
   */
  @Override
  public void unbind(T target) {
    target.mCell = null;
    target.mCheckBox = null;
    target.mImageButtonCall = null;
    target.mTextViewName = null;
    target.mButtonPassengers = null;
    target.mTextViewFreshCustomer = null;
    target.mTextViewCustomerGroup = null;
    target.mTextViewPrice = null;
    target.mImageViewAccess = null;
    target.mBtnChoosePaymentMode = null;
    target.mBlockChoosePaymentMode = null;
    target.mBlockCustomerCustomFields = null;
    target.mBlockCustomerReductionProfiles = null;
    target.mBlockBookingCustomFields = null;
    target.mBookingComment = null;
    target.mTextViewPaidInfo = null;
  }
}
