/*
 * Wires a CurrentPlaceViewHolder to its inflated cell. bind looks up each required child view by
 * id, casts it into the matching holder field and attaches the navigation click handler. unbind
 * clears those same eleven fields. The holder reaches bind through ButterKnife.bind in its
 * constructor, so every field is set before any setUI call.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvetec.ralbetia.driver.R;

public class CurrentPlaceViewHolder$$ViewBinder<T extends CurrentPlaceViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the layout lacks the id, so a missing view fails as soon as
        // the holder is built rather than later as a null field. castView then casts the view to
        // the field's declared type, and the quoted text names the field in that error.
        target.mTextViewHour = finder.castView(
                finder.findRequiredView(source, R.id.textView_hour, "field 'mTextViewHour'"),
                R.id.textView_hour, "field 'mTextViewHour'");
        target.mTextViewNode = finder.castView(
                finder.findRequiredView(source, R.id.textView_node_name, "field 'mTextViewNode'"),
                R.id.textView_node_name, "field 'mTextViewNode'");
        target.mTextViewAddress = finder.castView(
                finder.findRequiredView(source, R.id.textView_address, "field 'mTextViewAddress'"),
                R.id.textView_address, "field 'mTextViewAddress'");
        // This one looked-up view serves both the field and the click listener, which is why it is
        // kept in the local variable instead of being passed straight into castView.
        view = finder.findRequiredView(source, R.id.imageButton_navigate, "field 'mImageButtonNavigationTo' and method 'onClickNavigate'");
        target.mImageButtonNavigationTo = finder.castView(view, R.id.imageButton_navigate, "field 'mImageButtonNavigationTo'");
        // DebouncingOnClickListener drops a further click that arrives before the first has been
        // handled, so a quick double tap calls onClickNavigate once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNavigate();
            }
        });
        target.mTextViewLate = finder.castView(
                finder.findRequiredView(source, R.id.textView_late, "field 'mTextViewLate'"),
                R.id.textView_late, "field 'mTextViewLate'");
        target.mTextViewAdvance = finder.castView(
                finder.findRequiredView(source, R.id.textView_advance, "field 'mTextViewAdvance'"),
                R.id.textView_advance, "field 'mTextViewAdvance'");
        // This id and the progress bar id come from io.ralbetia.android_driver.Ralbetia.R, not the
        // driver module's R. The layout has to use those ids.
        target.mBlockReservations = finder.castView(
                finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.block_reservations, "field 'mBlockReservations'"),
                io.ralbetia.android_driver.Ralbetia.R.id.block_reservations, "field 'mBlockReservations'");
        target.mProgressBar = finder.castView(
                finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'"),
                io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
        target.mBlockTop = finder.castView(
                finder.findRequiredView(source, R.id.block_top, "field 'mBlockTop'"),
                R.id.block_top, "field 'mBlockTop'");
        target.mBlockSlidingButton = finder.castView(
                finder.findRequiredView(source, R.id.block_slidingbutton, "field 'mBlockSlidingButton'"),
                R.id.block_slidingbutton, "field 'mBlockSlidingButton'");
        target.mSlideButton = finder.castView(
                finder.findRequiredView(source, R.id.slidebutton, "field 'mSlideButton'"),
                R.id.slidebutton, "field 'mSlideButton'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field lets the holder outlive its views without keeping them
        // reachable through these references.
        target.mTextViewHour = null;
        target.mTextViewNode = null;
        target.mTextViewAddress = null;
        target.mImageButtonNavigationTo = null;
        target.mTextViewLate = null;
        target.mTextViewAdvance = null;
        target.mBlockReservations = null;
        target.mProgressBar = null;
        target.mBlockTop = null;
        target.mBlockSlidingButton = null;
        target.mSlideButton = null;
    }
}
