/*
 * Event object that only carries a BookingPlace.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event

import com.telvetec.ralbetia.driver.objects.BookingPlace

class EventGoFromBookingWithoutActions(val bookingPlace: BookingPlace)
