package com.telvetec.ralbetia.driver.event;

import android.location.Location;

/**
 * Posted on every location fix the location manager receives.
 */
public class EventLocationDidChange {
    private final Location mLocation;

    public EventLocationDidChange(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }
}
