package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.widget.SlideButton;

/**
 * ButterKnife binder for CurrentPlaceViewHolderNew. Each field is looked up in the inflated view
 * by id and cast to the field's type. Field names, types and ids must match the fields declared on
 * the target and the ids in its layout.
 */
public class CurrentPlaceViewHolderNew$$ViewBinder<T extends CurrentPlaceViewHolderNew> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails binding when the id is absent from the view. The quoted field name is
    // used in that error message.
    target.mBlockAnimDone = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.block_anim_done, "field 'mBlockAnimDone'"), R.id.block_anim_done, "field 'mBlockAnimDone'");
    target.mBlockHeader = (ConstraintLayout) finder.castView((View) finder.findRequiredView(source, R.id.block_header, "field 'mBlockHeader'"), R.id.block_header, "field 'mBlockHeader'");
    target.mTextViewClock = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textView_clock, "field 'mTextViewClock'"), R.id.textView_clock, "field 'mTextViewClock'");
    target.mExtraMinutes = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.extra_minutes, "field 'mExtraMinutes'"), R.id.extra_minutes, "field 'mExtraMinutes'");
    target.mTextViewNodeName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textView_node_name, "field 'mTextViewNodeName'"), R.id.textView_node_name, "field 'mTextViewNodeName'");
    target.mTextViewAddress = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textView_address, "field 'mTextViewAddress'"), R.id.textView_address, "field 'mTextViewAddress'");
    target.mImageButtonNavigationTo = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.imageButton_navigate, "field 'mImageButtonNavigationTo'"), R.id.imageButton_navigate, "field 'mImageButtonNavigationTo'");
    // The cast is checked against the declared type, so a layout element of another type fails
    // here, not at first use.
    target.mScrollView = (NestedScrollView) finder.castView((View) finder.findRequiredView(source, R.id.block_scroll, "field 'mScrollView'"), R.id.block_scroll, "field 'mScrollView'");
    target.mTextViewPassengersDropoff = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textView_passenger_dropoff_actions, "field 'mTextViewPassengersDropoff'"), R.id.textView_passenger_dropoff_actions, "field 'mTextViewPassengersDropoff'");
    target.mTextViewPassengersPickup = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textView_passenger_pickup_actions, "field 'mTextViewPassengersPickup'"), R.id.textView_passenger_pickup_actions, "field 'mTextViewPassengersPickup'");
    // This id, like progressBar and imageview_access, comes from io.ralbetia.android_driver.Ralbetia.R
    // and not from the driver module's R. Those ids must exist in the layout under that resource
    // class.
    target.mBlockReservations = (LinearLayout) finder.castView((View) finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.block_reservations, "field 'mBlockReservations'"), io.ralbetia.android_driver.Ralbetia.R.id.block_reservations, "field 'mBlockReservations'");
    target.mBlockSelectAll = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.block_pickup_selectAll, "field 'mBlockSelectAll'"), R.id.block_pickup_selectAll, "field 'mBlockSelectAll'");
    target.mCheckBoxAll = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.checkbox_selectAll, "field 'mCheckBoxAll'"), R.id.checkbox_selectAll, "field 'mCheckBoxAll'");
    target.mTextViewSelectAll = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textView_select_all, "field 'mTextViewSelectAll'"), R.id.textView_select_all, "field 'mTextViewSelectAll'");
    target.mBlockDoneAction = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.block_doneAction, "field 'mBlockDoneAction'"), R.id.block_doneAction, "field 'mBlockDoneAction'");
    target.mSlideButton = (SlideButton) finder.castView((View) finder.findRequiredView(source, R.id.slidebutton, "field 'mSlideButton'"), R.id.slidebutton, "field 'mSlideButton'");
    target.mMissingButton = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.button_missing, "field 'mMissingButton'"), R.id.button_missing, "field 'mMissingButton'");
    target.mLeaveButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.button_leave_place, "field 'mLeaveButton'"), R.id.button_leave_place, "field 'mLeaveButton'");
    target.mParkingProgressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.parkingProgressBar, "field 'mParkingProgressBar'"), R.id.parkingProgressBar, "field 'mParkingProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'"), io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
    // The two separators are stored as plain View, so no cast is needed.
    target.mSeplineTop = (View) finder.findRequiredView(source, R.id.seplineTop, "field 'mSeplineTop'");
    target.mSeplineBottom = (View) finder.findRequiredView(source, R.id.seplineBottom, "field 'mSeplineBottom'");
    target.mBlockButtonActions = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.block_arrivalToPlace, "field 'mBlockButtonActions'"), R.id.block_arrivalToPlace, "field 'mBlockButtonActions'");
    target.mBlockSlideActions = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.block_pickup_dropoff_actions, "field 'mBlockSlideActions'"), R.id.block_pickup_dropoff_actions, "field 'mBlockSlideActions'");
    target.mTextViewNoDriverActions = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textView_no_driver_actions, "field 'mTextViewNoDriverActions'"), R.id.textView_no_driver_actions, "field 'mTextViewNoDriverActions'");
    target.mImageAccess = (ImageView) finder.castView((View) finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.imageview_access, "field 'mImageAccess'"), io.ralbetia.android_driver.Ralbetia.R.id.imageview_access, "field 'mImageAccess'");
    target.mViewCreateItinerary = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.view_create_itinerary, "field 'mViewCreateItinerary'"), R.id.view_create_itinerary, "field 'mViewCreateItinerary'");
  }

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
