/*
 * Looks up the bottom sheet's title, text, recycler view and left arrow in the source and stores
 * each in NextPlacesBottomSheet. unbind sets the same four fields back to null, so the sheet must
 * be bound again before they are used.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;

/**
 * Binds the views of the next-places bottom sheet into NextPlacesBottomSheet's fields. Every id is
 * required in the bottom_sheet view.
 */
public class NextPlacesBottomSheet$$ViewBinder<T extends NextPlacesBottomSheet> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each statement finds a required id and casts it to the field it is stored in; the
        // description string names that field if the id is missing.
        target.mBottomSheetBlockTitle = finder.castView(finder.findRequiredView(source, R.id.bottom_sheet_block_title, "field 'mBottomSheetBlockTitle'"), R.id.bottom_sheet_block_title, "field 'mBottomSheetBlockTitle'");
        target.mBottomSheetText = finder.castView(finder.findRequiredView(source, R.id.bottom_sheet_text, "field 'mBottomSheetText'"), R.id.bottom_sheet_text, "field 'mBottomSheetText'");
        target.mBottomSheetRecyclerView = finder.castView(finder.findRequiredView(source, R.id.bottom_sheet_recycler_view, "field 'mBottomSheetRecyclerView'"), R.id.bottom_sheet_recycler_view, "field 'mBottomSheetRecyclerView'");
        target.mViewArrowLeft = finder.castView(finder.findRequiredView(source, R.id.imageView_arrow_left, "field 'mViewArrowLeft'"), R.id.imageView_arrow_left, "field 'mViewArrowLeft'");
    }

    @Override
    public void unbind(T target) {
        // After unbind the target holds none of these views, and any code that reads the four
        // fields must run only between bind and unbind.
        target.mBottomSheetBlockTitle = null;
        target.mBottomSheetText = null;
        target.mBottomSheetRecyclerView = null;
        target.mViewArrowLeft = null;
    }
}
