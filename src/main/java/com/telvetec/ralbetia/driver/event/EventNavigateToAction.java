package com.telvetec.ralbetia.driver.event;

import com.telvetec.ralbetia.driver.objects.Place;

/**
 * Posted when the driver asks to navigate to a place with the chosen navigation app.
 */
public class EventNavigateToAction {
    private final Place mPlace;

    public EventNavigateToAction(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }
}
