/*
 * Wires an InParkingViewHolder to its cell. bind looks up the time-left text, address text, leave
 * button and progress bar by id, casts each into the holder's field and routes leave-button clicks
 * to onClickGo. unbind nulls the same four fields.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvetec.ralbetia.driver.R;

public class InParkingViewHolder$$ViewBinder<T extends InParkingViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.mTextViewTimeLeft = finder.castView(
                finder.findRequiredView(source, R.id.textView_time_left, "field 'mTextViewTimeLeft'"),
                R.id.textView_time_left, "field 'mTextViewTimeLeft'");
        target.mTextViewAddress = finder.castView(
                finder.findRequiredView(source, R.id.textView_address, "field 'mTextViewAddress'"),
                R.id.textView_address, "field 'mTextViewAddress'");
        // The button view is looked up once and used both for the field and for the debounced
        // listener, so a fast double tap reaches onClickGo only once.
        view = finder.findRequiredView(source, R.id.button_leave_place, "field 'mButtonLeavePlace' and method 'onClickGo'");
        target.mButtonLeavePlace = finder.castView(view, R.id.button_leave_place, "field 'mButtonLeavePlace'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGo();
            }
        });
        // This id comes from io.ralbetia.android_driver.Ralbetia.R rather than the driver module's R.
        target.mProgressBar = finder.castView(
                finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'"),
                io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
    }

    @Override
    public void unbind(T target) {
        target.mTextViewTimeLeft = null;
        target.mTextViewAddress = null;
        target.mButtonLeavePlace = null;
        target.mProgressBar = null;
    }
}
