/*
 * Binds the step-by-step fragment to its layout: bind finds seven views by resource id in the
 * source and writes them into the fragment's fields, and unbind sets the same fields back to null.
 * ButterKnife.bind in onViewCreated reaches bind, so the fields are usable only after that call.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;

public class ItineraryStepByStepFragment$$ViewBinder<T extends ItineraryStepByStepFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails, naming the quoted field, when the id is absent from the source,
        // and castView converts the view to the field's declared type, so a layout missing an id
        // fails at bind time.
        target.mBlockCurrentPlace = finder.castView(finder.findRequiredView(source, R.id.block_current_place, "field 'mBlockCurrentPlace'"), R.id.block_current_place, "field 'mBlockCurrentPlace'");
        target.mBottomSheetNextPlaces = finder.castView(finder.findRequiredView(source, R.id.bottom_sheet, "field 'mBottomSheetNextPlaces'"), R.id.bottom_sheet, "field 'mBottomSheetNextPlaces'");
        // Kept as a plain View, so this one needs no cast.
        target.mBottomSheetBackground = finder.findRequiredView(source, R.id.bottom_sheet_background, "field 'mBottomSheetBackground'");
        target.mBlockInfo = finder.castView(finder.findRequiredView(source, R.id.block_info, "field 'mBlockInfo'"), R.id.block_info, "field 'mBlockInfo'");
        target.mTextViewMessage = finder.castView(finder.findRequiredView(source, R.id.textView_message, "field 'mTextViewMessage'"), R.id.textView_message, "field 'mTextViewMessage'");
        // This id comes from a different R class than the other six views.
        target.mProgressBar = finder.castView(finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'"), io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
        target.mFloatinButtonCall = finder.castView(finder.findRequiredView(source, R.id.floatingActionButton_call_center, "field 'mFloatinButtonCall'"), R.id.floatingActionButton_call_center, "field 'mFloatinButtonCall'");
    }

    @Override
    public void unbind(T target) {
        target.mBlockCurrentPlace = null;
        target.mBottomSheetNextPlaces = null;
        target.mBottomSheetBackground = null;
        target.mBlockInfo = null;
        target.mTextViewMessage = null;
        target.mProgressBar = null;
        target.mFloatinButtonCall = null;
    }
}
