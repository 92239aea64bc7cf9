/*
 * Copies view references from the inflated card layout into the fields of a
 * CurrentPlaceViewHolderNew, and later clears them. ButterKnife calls bind with the holder as
 * target and the inflated root as source. Each line looks up one view by id and casts it to the
 * field's declared type. unbind sets every field back to null, so it must follow bind, and the
 * holder cannot use its views after it runs.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;

/**
 * Generic over any subclass of the holder, so a subclass reuses these assignments. The fields are
 * assigned directly, which requires them to be non-private and in this same package.
 */
public class CurrentPlaceViewHolderNew$$ViewBinder<T extends CurrentPlaceViewHolderNew> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids stops binding with an
   * error that carries the quoted field description; none of these views is optional. The order of
   * the assignments has no effect, since each one touches only its own field.
   */
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // castView checks the found view against the field's type. If a widget's class changes in the
    // layout but the field type does not, binding fails here rather than at first use.
    target.mBlockAnimDone = finder.castView(finder.findRequiredView(source, R.id.block_anim_done, "field 'mBlockAnimDone'"), R.id.block_anim_done, "field 'mBlockAnimDone'");
    target.mBlockHeader = finder.castView(finder.findRequiredView(source, R.id.block_header, "field 'mBlockHeader'"), R.id.block_header, "field 'mBlockHeader'");
    target.mTextViewClock = finder.castView(finder.findRequiredView(source, R.id.textView_clock, "field 'mTextViewClock'"), R.id.textView_clock, "field 'mTextViewClock'");
    target.mExtraMinutes = finder.castView(finder.findRequiredView(source, R.id.extra_minutes, "field 'mExtraMinutes'"), R.id.extra_minutes, "field 'mExtraMinutes'");
    target.mTextViewNodeName = finder.castView(finder.findRequiredView(source, R.id.textView_node_name, "field 'mTextViewNodeName'"), R.id.textView_node_name, "field 'mTextViewNodeName'");
    target.mTextViewAddress = finder.castView(finder.findRequiredView(source, R.id.textView_address, "field 'mTextViewAddress'"), R.id.textView_address, "field 'mTextViewAddress'");
    target.mImageButtonNavigationTo = finder.castView(finder.findRequiredView(source, R.id.imageButton_navigate, "field 'mImageButtonNavigationTo'"), R.id.imageButton_navigate, "field 'mImageButtonNavigationTo'");
    target.mScrollView = finder.castView(finder.findRequiredView(source, R.id.block_scroll, "field 'mScrollView'"), R.id.block_scroll, "field 'mScrollView'");
    target.mTextViewPassengersDropoff = finder.castView(finder.findRequiredView(source, R.id.textView_passenger_dropoff_actions, "field 'mTextViewPassengersDropoff'"), R.id.textView_passenger_dropoff_actions, "field 'mTextViewPassengersDropoff'");
    target.mTextViewPassengersPickup = finder.castView(finder.findRequiredView(source, R.id.textView_passenger_pickup_actions, "field 'mTextViewPassengersPickup'"), R.id.textView_passenger_pickup_actions, "field 'mTextViewPassengersPickup'");
    // This id, like progressBar and imageview_access, comes from io.ralbetia.android_driver.Ralbetia.R
    // and not from the driver module's R. Those ids must exist in the layout under that resource
    // class.
    target.mBlockReservations = finder.castView(finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.block_reservations, "field 'mBlockReservations'"), io.ralbetia.android_driver.Ralbetia.R.id.block_reservations, "field 'mBlockReservations'");
    target.mBlockSelectAll = finder.castView(finder.findRequiredView(source, R.id.block_pickup_selectAll, "field 'mBlockSelectAll'"), R.id.block_pickup_selectAll, "field 'mBlockSelectAll'");
    target.mCheckBoxAll = finder.castView(finder.findRequiredView(source, R.id.checkbox_selectAll, "field 'mCheckBoxAll'"), R.id.checkbox_selectAll, "field 'mCheckBoxAll'");
    target.mTextViewSelectAll = finder.castView(finder.findRequiredView(source, R.id.textView_select_all, "field 'mTextViewSelectAll'"), R.id.textView_select_all, "field 'mTextViewSelectAll'");
    target.mBlockDoneAction = finder.castView(finder.findRequiredView(source, R.id.block_doneAction, "field 'mBlockDoneAction'"), R.id.block_doneAction, "field 'mBlockDoneAction'");
    target.mSlideButton = finder.castView(finder.findRequiredView(source, R.id.slidebutton, "field 'mSlideButton'"), R.id.slidebutton, "field 'mSlideButton'");
    target.mMissingButton = finder.castView(finder.findRequiredView(source, R.id.button_missing, "field 'mMissingButton'"), R.id.button_missing, "field 'mMissingButton'");
    target.mLeaveButton = finder.castView(finder.findRequiredView(source, R.id.button_leave_place, "field 'mLeaveButton'"), R.id.button_leave_place, "field 'mLeaveButton'");
    target.mParkingProgressBar = finder.castView(finder.findRequiredView(source, R.id.parkingProgressBar, "field 'mParkingProgressBar'"), R.id.parkingProgressBar, "field 'mParkingProgressBar'");
    target.mProgressBar = finder.castView(finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'"), io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
    // The two separator lines are plain View fields, so they need no cast and are assigned
    // straight from the lookup.
    target.mSeplineTop = finder.findRequiredView(source, R.id.seplineTop, "field 'mSeplineTop'");
    target.mSeplineBottom = finder.findRequiredView(source, R.id.seplineBottom, "field 'mSeplineBottom'");
    target.mBlockButtonActions = finder.castView(finder.findRequiredView(source, R.id.block_arrivalToPlace, "field 'mBlockButtonActions'"), R.id.block_arrivalToPlace, "field 'mBlockButtonActions'");
    target.mBlockSlideActions = finder.castView(finder.findRequiredView(source, R.id.block_pickup_dropoff_actions, "field 'mBlockSlideActions'"), R.id.block_pickup_dropoff_actions, "field 'mBlockSlideActions'");
    target.mTextViewNoDriverActions = finder.castView(finder.findRequiredView(source, R.id.textView_no_driver_actions, "field 'mTextViewNoDriverActions'"), R.id.textView_no_driver_actions, "field 'mTextViewNoDriverActions'");
    target.mImageAccess = finder.castView(finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.imageview_access, "field 'mImageAccess'"), io.ralbetia.android_driver.Ralbetia.R.id.imageview_access, "field 'mImageAccess'");
    target.mViewCreateItinerary = finder.castView(finder.findRequiredView(source, R.id.view_create_itinerary, "field 'mViewCreateItinerary'"), R.id.view_create_itinerary, "field 'mViewCreateItinerary'");
  }

  /**
   * Drops every reference taken in bind, including the three resolved through the other resource
   * class, so a holder that outlives its layout no longer keeps those views in memory. After this,
   * any holder method that touches a view field would hit null.
   */
  @Override
  public void unbind(T target) {
    target.mBlockAnimDone = null;
    target.mBlockHeader = null;
    target.mTextViewClock = null;
    target.mExtraMinutes = null;
    target.mTextViewNodeName = null;
    target.mTextViewAddress = null;
    target.mImageButtonNavigationTo = null;
    target.mScrollView = null;
    target.mTextViewPassengersDropoff = null;
    target.mTextViewPassengersPickup = null;
    target.mBlockReservations = null;
    target.mBlockSelectAll = null;
    target.mCheckBoxAll = null;
    target.mTextViewSelectAll = null;
    target.mBlockDoneAction = null;
    target.mSlideButton = null;
    target.mMissingButton = null;
    target.mLeaveButton = null;
    target.mParkingProgressBar = null;
    target.mProgressBar = null;
    target.mSeplineTop = null;
    target.mSeplineBottom = null;
    target.mBlockButtonActions = null;
    target.mBlockSlideActions = null;
    target.mTextViewNoDriverActions = null;
    target.mImageAccess = null;
    target.mViewCreateItinerary = null;
  }
}
