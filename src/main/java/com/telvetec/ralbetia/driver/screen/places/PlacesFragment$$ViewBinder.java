/*
 * Connects PlacesFragment's list and progress bar fields to views inside a root view. bind looks
 * up each required view by id and casts it into the fragment's field. unbind sets both fields back
 * to null, so the fragment no longer holds those views.
 */
package com.telvetec.ralbetia.driver.screen.places;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.telvetec.ralbetia.driver.R;

public class PlacesFragment$$ViewBinder<T extends com.telvetec.ralbetia.driver.screen.places.PlacesFragment>
        implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, for use in the error findRequiredView raises when
    // the id is absent from source.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, io.ralbetia.android_driver.Ralbetia.R.id.progressBar, "field 'mProgressBar'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
