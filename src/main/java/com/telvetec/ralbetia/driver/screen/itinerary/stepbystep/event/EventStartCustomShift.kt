/*
 * Event that carries a list of PBookingNode values as shift.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event

import io.ralbetia.models.frontend.PBookingNode

class EventStartCustomShift(val shift: ArrayList<PBookingNode>) {
}
