/*
 * Looks up the container and the toolbar in the activity's view and stores them in
 * ReservationsActivity's fields; unbind clears both.
 */
package com.telvetec.ralbetia.driver.screen.reservations;

import android.view.View;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;

/**
 * Binds the toolbar and the fragment container of activity_standard into ReservationsActivity's fields.
 */
public class ReservationsActivity$$ViewBinder<T extends ReservationsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The container is looked up before the toolbar; a missing id or a wrong view type makes bind
    // fail before any later field is set.
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.app_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.app_bar, "field 'mToolbar'");
  }

  @Override
  public void unbind(T target) {
    target.mContainer = null;
    target.mToolbar = null;
  }
}
