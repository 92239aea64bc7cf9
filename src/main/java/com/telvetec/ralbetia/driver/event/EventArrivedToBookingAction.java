package com.telvetec.ralbetia.driver.event;

import com.telvetec.ralbetia.driver.objects.BookingPlace;

/**
 * Posted when the driver says they have arrived at a booking stop.
 */
public class EventArrivedToBookingAction {
    private final BookingPlace mBookingPlace;

    public EventArrivedToBookingAction(BookingPlace bookingPlace) {
        mBookingPlace = bookingPlace;
    }

    public BookingPlace getBookingPlace() {
        return mBookingPlace;
    }
}
