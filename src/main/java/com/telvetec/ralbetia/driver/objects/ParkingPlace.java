package com.telvetec.ralbetia.driver.objects;

/**
 * A parking stop of the route (type PARKING); everything it needs comes from Place.
 */
public class ParkingPlace extends Place {

    public ParkingPlace(Place place) {
        super(place);
    }
}
