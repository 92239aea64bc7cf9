/*
 * Looks up the list, its pull-to-refresh layout, the empty-list text and the refresh-date text in
 * the fragment's view and stores each in the fragment's field; unbind sets the same four back to
 * null.
 */
package com.telvetec.ralbetia.driver.screen.services;

import android.view.View;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;

/**
 * Binds the views of fragment_driver_services into the fragment's @BindView fields.
 */
public class DriverServicesFragment$$ViewBinder<T extends DriverServicesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups run in order and stop at the first id missing from the view or view of the wrong
    // type, leaving the later fields unset.
    view = finder.findRequiredView(source, R.id.driver_services_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.driver_services_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.driver_services_swiperefresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.driver_services_swiperefresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.driver_services_textview_empty, "field 'mTextViewEmpty'");
    target.mTextViewEmpty = finder.castView(view, R.id.driver_services_textview_empty, "field 'mTextViewEmpty'");
    view = finder.findRequiredView(source, R.id.driver_services_date, "field 'mTextViewRefreshDate'");
    target.mTextViewRefreshDate = finder.castView(view, R.id.driver_services_date, "field 'mTextViewRefreshDate'");
  }

  @Override
  public void unbind(T target) {
    // After unbind all four fields are null, so the fragment must not read them until bind runs
    // again.
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
    target.mTextViewEmpty = null;
    target.mTextViewRefreshDate = null;
  }
}
