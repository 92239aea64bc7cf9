package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.RecyclerViewAnimationController;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;

import java.text.DateFormat;

/**
 * Base of the legacy itinerary cards: one place per card, and a "done" state (the card view is
 * activated) shown before the card is removed.
 */
public abstract class PlaceViewHolder extends RecyclerView.ViewHolder implements RecyclerViewAnimationController.DoneStateCompatible {

    protected final DateFormat mTimeFormatShort = DateFormat.getTimeInstance(DateFormat.SHORT);

    public PlaceViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Subclasses fill the card and call super, which clears the done state a recycled card may
     * still show.
     */
    public void setUI(@NonNull JSONPlace place) {
        hideDone();
    }

    @Override
    public void showDone() {
        itemView.setActivated(true);
    }

    @Override
    public void hideDone() {
        itemView.setActivated(false);
    }
}
