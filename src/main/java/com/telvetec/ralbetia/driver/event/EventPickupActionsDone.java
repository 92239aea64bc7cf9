/*
 * Immutable event that hands subscribers a booking stop and the reservations picked up there,
 * through two getters with no checks.
 */
package com.telvetec.ralbetia.driver.event;

import com.telvetec.ralbetia.driver.objects.BookingPlace;
import com.telvetec.ralbetia.driver.objects.PlaceReservation;

import java.util.List;

/**
 * Posted when the driver has picked up the selected reservations of a booking stop.
 */
public class EventPickupActionsDone {
    private final BookingPlace mBookingPlace;
    /**
     * The list is stored as given, not copied, so later changes made by the poster show through
     * getSelectedPickups.
     */
    private final List<PlaceReservation> mSelectedPickups;

    public EventPickupActionsDone(BookingPlace bookingPlace, List<PlaceReservation> selectedPickups) {
        mBookingPlace = bookingPlace;
        mSelectedPickups = selectedPickups;
    }

    public BookingPlace getBookingPlace() {
        return mBookingPlace;
    }

    public List<PlaceReservation> getSelectedPickups() {
        return mSelectedPickups;
    }
}
