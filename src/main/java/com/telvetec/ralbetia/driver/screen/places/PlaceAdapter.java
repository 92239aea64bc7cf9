/*
 * Shows a list of JSONPlace as RecyclerView rows: setPlaces swaps the list and redraws, and each
 * row's holder fills itself from the place at its position.
 */
package com.telvetec.ralbetia.driver.screen.places;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the places of one service, one ServiceDetailsViewHolder per place.
 */
public class PlaceAdapter extends RecyclerView.Adapter<ServiceDetailsViewHolder> {

    private List<JSONPlace> mPlaces = new ArrayList<>();

    public void setPlaces(List<JSONPlace> places) {
        // Keeps the caller's list itself, not a copy; a null list makes getItemCount throw.
        mPlaces = places;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ServiceDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: every row is the same kind of holder.
        return ServiceDetailsViewHolder.Companion.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceDetailsViewHolder holder, int position) {
        holder.setUI(mPlaces.get(position));
    }

    @Override
    public int getItemCount() {
        return mPlaces.size();
    }
}
