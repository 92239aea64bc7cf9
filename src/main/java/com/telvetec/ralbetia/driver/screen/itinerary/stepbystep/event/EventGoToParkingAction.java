/*
 * Immutable event carrying the ParkingPlace that was reached; getParkingPlace returns the same
 * instance passed to the constructor.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event;

import com.telvetec.ralbetia.driver.objects.ParkingPlace;

/**
 * Posted when the driver reaches a parking checkpoint.
 */
public class EventGoToParkingAction {
    private final ParkingPlace mParkingPlace;

    public EventGoToParkingAction(ParkingPlace parkingPlace) {
        mParkingPlace = parkingPlace;
    }

    public ParkingPlace getParkingPlace() {
        return mParkingPlace;
    }
}
