/*
 * Fills the five TextView fields of a driver-service row holder from the row's views and sends
 * edit-button clicks to the holder's onClick. unbind nulls the same five fields, so after it the
 * holder no longer points at those views until the next bind.
 */
package com.telvetec.ralbetia.driver.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvetec.ralbetia.driver.R;

/**
 * Binds the row views of list_item_driver_service into DriverServiceAdapter.ViewHolder and wires
 * its edit button. Named after the holder's binary name, which is how ButterKnife finds it.
 */
public class DriverServiceAdapter$ViewHolder$$ViewBinder<T extends DriverServiceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field is looked up and cast with the same id and description, so a missing id fails
    // with a message naming the field, for example textViewDate.
    view = finder.findRequiredView(source, R.id.listItemDriverService_textView_service_date, "field 'textViewDate'");
    target.textViewDate = (TextView) finder.castView(view, R.id.listItemDriverService_textView_service_date, "field 'textViewDate'");
    view = finder.findRequiredView(source, R.id.listItemDriverService_textView_address, "field 'textViewAddress'");
    target.textViewAddress = (TextView) finder.castView(view, R.id.listItemDriverService_textView_address, "field 'textViewAddress'");
    view = finder.findRequiredView(source, R.id.listItemDriverService_textView_service_duration, "field 'textViewDuration'");
    target.textViewDuration = (TextView) finder.castView(view, R.id.listItemDriverService_textView_service_duration, "field 'textViewDuration'");
    view = finder.findRequiredView(source, R.id.listItemDriverService_textView_start, "field 'textViewStart'");
    target.textViewStart = (TextView) finder.castView(view, R.id.listItemDriverService_textView_start, "field 'textViewStart'");
    view = finder.findRequiredView(source, R.id.listItemDriverService_textView_ralbetiaNumber, "field 'textViewRalbetiaNumber'");
    target.textViewRalbetiaNumber = (TextView) finder.castView(view, R.id.listItemDriverService_textView_ralbetiaNumber, "field 'textViewRalbetiaNumber'");
    // The edit button is not stored in any field, so only its click listener links it to the
    // holder.
    view = finder.findRequiredView(source, R.id.listItemDriverService_button_editAdmin, "method 'onClick'");
    // A double tap opens the service's places once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through unchanged, so onClick receives the edit button
        // itself.
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The edit button keeps its listener; only the five text fields are released here.
    target.textViewDate = null;
    target.textViewAddress = null;
    target.textViewDuration = null;
    target.textViewStart = null;
    target.textViewRalbetiaNumber = null;
  }
}
