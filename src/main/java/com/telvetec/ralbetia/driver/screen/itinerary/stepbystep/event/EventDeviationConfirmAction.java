package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event;

import com.telvetec.ralbetia.driver.objects.Place;

/**
 * Posted when the driver acknowledges a route deviation to the given place.
 */
public class EventDeviationConfirmAction {
    private final Place mPlace;

    public EventDeviationConfirmAction(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }
}
