/*
 * Looks up four required views of a next-place card (hour, node name, parking info and the in/out
 * passenger count) and stores them in NextPlaceViewHolder. unbind nulls the same four fields. No
 * listener is attached, so binding only fills references.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.view.View;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;

/**
 * Binds the views of cell_next_place into NextPlaceViewHolder's fields; every id is required.
 */
public class NextPlaceViewHolder$$ViewBinder<T extends NextPlaceViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The shared view variable holds each looked-up view only until castView stores it. The
    // description string names the field when the id is missing.
    view = finder.findRequiredView(source, R.id.textView_hour, "field 'mTextViewHour'");
    target.mTextViewHour = finder.castView(view, R.id.textView_hour, "field 'mTextViewHour'");
    view = finder.findRequiredView(source, R.id.textView_node_name, "field 'mTextViewNodeName'");
    target.mTextViewNodeName = finder.castView(view, R.id.textView_node_name, "field 'mTextViewNodeName'");
    view = finder.findRequiredView(source, R.id.textView_info_parking, "field 'mTextViewInfoParking'");
    target.mTextViewInfoParking = finder.castView(view, R.id.textView_info_parking, "field 'mTextViewInfoParking'");
    view = finder.findRequiredView(source, R.id.block_inOutPassengersNumberView, "field 'mInOutPassengersNumberView'");
    // No explicit cast is written, so the stored type follows from the declared type of
    // mInOutPassengersNumberView.
    target.mInOutPassengersNumberView = finder.castView(view, R.id.block_inOutPassengersNumberView, "field 'mInOutPassengersNumberView'");
  }

  @Override
  public void unbind(T target) {
    // With no listeners set in bind, dropping these four references is all that unbind does.
    target.mTextViewHour = null;
    target.mTextViewNodeName = null;
    target.mTextViewInfoParking = null;
    target.mInOutPassengersNumberView = null;
  }
}
