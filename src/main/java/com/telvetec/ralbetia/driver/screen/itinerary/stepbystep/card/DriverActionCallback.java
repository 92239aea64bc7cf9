package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card;

import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.DeviationAcknowledgmentViewHolder;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;

/**
 * Actions of the driver on the legacy itinerary cards, reported to whoever hosts the card list.
 */
public interface DriverActionCallback {

    void onAcknowledgeDeviationClicked(DeviationAcknowledgmentViewHolder viewHolder);

    void onNavigateClicked(CurrentPlaceViewHolder viewHolder, JSONPlace place);

    /**
     * forced is true when the driver confirmed although too far from the place.
     */
    void onParkingReached(CurrentPlaceViewHolder viewHolder, boolean forced, JSONPlace place);

    void onMissingClicked(ReservationViewHolder viewHolder, JSONPlaceReservation reservation);

    void onPickUpClicked(ReservationViewHolder viewHolder, JSONPlaceReservation reservation, boolean isForced);

    void onDropOffClicked(ReservationViewHolder viewHolder, JSONPlaceReservation reservation, boolean isForced);
}
