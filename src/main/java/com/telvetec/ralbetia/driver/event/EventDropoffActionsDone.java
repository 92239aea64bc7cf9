package com.telvetec.ralbetia.driver.event;

import com.telvetec.ralbetia.driver.objects.BookingPlace;

/**
 * Posted when the driver has dropped off every passenger due at a booking stop.
 */
public class EventDropoffActionsDone {
    private final BookingPlace mBookingPlace;

    public EventDropoffActionsDone(BookingPlace bookingPlace) {
        mBookingPlace = bookingPlace;
    }

    public BookingPlace getBookingPlace() {
        return mBookingPlace;
    }
}
