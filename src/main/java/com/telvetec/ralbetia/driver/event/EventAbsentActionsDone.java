package com.telvetec.ralbetia.driver.event;

import com.telvetec.ralbetia.driver.objects.BookingPlace;
import com.telvetec.ralbetia.driver.objects.PlaceReservation;

import java.util.List;

/**
 * Posted when the driver confirms that the selected reservations of a booking stop are absent.
 */
public class EventAbsentActionsDone {
    private final BookingPlace mBookingPlace;
    private final List<PlaceReservation> mSelectedAbsent;

    public EventAbsentActionsDone(BookingPlace bookingPlace, List<PlaceReservation> selectedAbsent) {
        mBookingPlace = bookingPlace;
        mSelectedAbsent = selectedAbsent;
    }

    public BookingPlace getBookingPlace() {
        return mBookingPlace;
    }

    public List<PlaceReservation> getSelectedAbsent() {
        return mSelectedAbsent;
    }
}
