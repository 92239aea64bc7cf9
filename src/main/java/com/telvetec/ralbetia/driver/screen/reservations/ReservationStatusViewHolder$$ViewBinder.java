/*
 * Wires ReservationStatusViewHolder to its item layout. bind finds each required view by id,
 * assigns it to the holder's field, and attaches a click listener to the call button that forwards
 * to onClickCall. unbind nulls all seven fields but leaves the listener set on the button view.
 */
package com.telvetec.ralbetia.driver.screen.reservations;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvetec.ralbetia.driver.R;

public class ReservationStatusViewHolder$$ViewBinder<T extends com.telvetec.ralbetia.driver.screen.reservations.ReservationStatusViewHolder>
        implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageButton_call, "field 'mImageButton' and method 'onClickCall'");
    target.mImageButton = finder.castView(view, R.id.imageButton_call, "field 'mImageButton'");
    // Clicks go through DebouncingOnClickListener, which filters rapid repeated clicks, so a quick
    // double tap does not call onClickCall twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is cast to ImageButton to match the type of onClickCall's single
        // parameter.
        target.onClickCall(finder.<ImageButton>castParam(clickedView, "doClick", 0, "onClickCall", 0));
      }
    });
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.textView_name, "field 'mTextViewName'");
    target.mTextViewName = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.textView_name, "field 'mTextViewName'");
    // The departure and arrival fields use the layout ids line1 and line2, so only the field names
    // tell which line holds which.
    view = finder.findRequiredView(source, R.id.line1, "field 'mTextViewDeparture'");
    target.mTextViewDeparture = finder.castView(view, R.id.line1, "field 'mTextViewDeparture'");
    view = finder.findRequiredView(source, R.id.line2, "field 'mTextViewArrival'");
    target.mTextViewArrival = finder.castView(view, R.id.line2, "field 'mTextViewArrival'");
    view = finder.findRequiredView(source, R.id.textView_status, "field 'mTextViewStatus'");
    target.mTextViewStatus = finder.castView(view, R.id.textView_status, "field 'mTextViewStatus'");
    view = finder.findRequiredView(source, R.id.dot_departure, "field 'mImageViewDotDeparture'");
    target.mImageViewDotDeparture = finder.castView(view, R.id.dot_departure, "field 'mImageViewDotDeparture'");
    view = finder.findRequiredView(source, R.id.dot_arrival, "field 'mImageViewDotArrival'");
    target.mImageViewDotArrival = finder.castView(view, R.id.dot_arrival, "field 'mImageViewDotArrival'");
  }

  @Override
  public void unbind(T target) {
    target.mImageButton = null;
    target.mTextViewName = null;
    target.mTextViewDeparture = null;
    target.mTextViewArrival = null;
    target.mTextViewStatus = null;
    target.mImageViewDotDeparture = null;
    target.mImageViewDotArrival = null;
  }
}
