/*
 * Immutable event carrying the ParkingPlace being left; getParkingPlace returns the same instance
 * passed to the constructor, without any null check.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event;

import com.telvetec.ralbetia.driver.objects.ParkingPlace;

/**
 * Posted when the driver leaves a parking place.
 */
public class EventLeaveParkingActionDone {
    private final ParkingPlace mParkingPlace;

    public EventLeaveParkingActionDone(ParkingPlace parkingPlace) {
        mParkingPlace = parkingPlace;
    }

    public ParkingPlace getParkingPlace() {
        return mParkingPlace;
    }
}
