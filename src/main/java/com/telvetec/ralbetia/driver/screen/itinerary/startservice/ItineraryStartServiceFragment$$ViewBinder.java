/*
 * Binds the views of ItineraryStartServiceFragment's layout. For each field, bind looks up the
 * view by id in source, checks that it has the field's type, and stores it on the target. The
 * start-service button also gets a click listener that calls the target's onClickStartService.
 * unbind clears the same eleven fields, so bind must run before the views are used and unbind
 * after they are gone.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.startservice;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvetec.ralbetia.driver.R;

/**
 * The type bound lets the same binder serve ItineraryStartServiceFragment and any subclass of it.
 */
public class ItineraryStartServiceFragment$$ViewBinder<T extends ItineraryStartServiceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field description when the id is absent, and castView
    // fails when the view's type does not match the field.
    target.mImageViewProfilePicture = finder.castView(finder.findRequiredView(source, R.id.imageView_profile_picture, "field 'mImageViewProfilePicture'"), R.id.imageView_profile_picture, "field 'mImageViewProfilePicture'");
    target.mTextViewWelcome = finder.castView(finder.findRequiredView(source, R.id.textView_welcome, "field 'mTextViewWelcome'"), R.id.textView_welcome, "field 'mTextViewWelcome'");
    target.mBlockNextPlace = finder.castView(finder.findRequiredView(source, R.id.block_next_place, "field 'mBlockNextPlace'"), R.id.block_next_place, "field 'mBlockNextPlace'");
    target.mTextViewDate = finder.castView(finder.findRequiredView(source, R.id.textView_date, "field 'mTextViewDate'"), R.id.textView_date, "field 'mTextViewDate'");
    target.mTextViewHour = finder.castView(finder.findRequiredView(source, R.id.textView_hour, "field 'mTextViewHour'"), R.id.textView_hour, "field 'mTextViewHour'");
    target.mTextViewAddress = finder.castView(finder.findRequiredView(source, R.id.textView_address, "field 'mTextViewAddress'"), R.id.textView_address, "field 'mTextViewAddress'");
    // This id comes from io.ralbetia.android_driver.Ralbetia.R, not from the app's R used for
    // every other view.
    target.mProgressBar = finder.castView(finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'"), io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
    target.mTextViewApiMessage = finder.castView(finder.findRequiredView(source, R.id.textView_api_message, "field 'mTextViewApiMessage'"), R.id.textView_api_message, "field 'mTextViewApiMessage'");
    target.mTextViewNextService = finder.castView(finder.findRequiredView(source, R.id.textView_next_service, "field 'mTextViewNextService'"), R.id.textView_next_service, "field 'mTextViewNextService'");
    // The view is looked up once and kept, so the field and the click listener refer to the same
    // instance.
    View view = finder.findRequiredView(source, R.id.button_start_service, "field 'mButtonStartService' and method 'onClickStartService'");
    target.mButtonStartService = finder.castView(view, R.id.button_start_service, "field 'mButtonStartService'");
    // The debouncing listener ignores taps that come in quick succession, so a double tap starts
    // one onClickStartService call, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickStartService();
      }
    });
    target.mTextViewBusPlateInfo = finder.castView(finder.findRequiredView(source, R.id.textView_bus_plate_info, "field 'mTextViewBusPlateInfo'"), R.id.textView_bus_plate_info, "field 'mTextViewBusPlateInfo'");
  }

  @Override
  public void unbind(T target) {
    // The button's click listener is not removed here; only the target's field references are
    // cleared.
    target.mImageViewProfilePicture = null;
    target.mTextViewWelcome = null;
    target.mBlockNextPlace = null;
    target.mTextViewDate = null;
    target.mTextViewHour = null;
    target.mTextViewAddress = null;
    target.mProgressBar = null;
    target.mTextViewApiMessage = null;
    target.mTextViewNextService = null;
    target.mButtonStartService = null;
    target.mTextViewBusPlateInfo = null;
  }
}
