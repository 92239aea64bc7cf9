package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

/**
 * Posted by the legacy parking card when the driver wants to leave the parking place.
 */
public class EventDriverWantToLeaveParking {
    private final int mPlaceId;

    public EventDriverWantToLeaveParking(int placeId) {
        mPlaceId = placeId;
    }

    public int getPlaceId() {
        return mPlaceId;
    }
}
