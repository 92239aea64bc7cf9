package com.telvetec.ralbetia.driver.event

import com.telvetec.ralbetia.driver.objects.PlaceReservation

/**
 * Posted when the driver undoes a pickup or an absence marked on a reservation; from tells which.
 */
class EventUndoActionsDone(val reservation: PlaceReservation, val from: From) {

    enum class From {
        PICKUP, ABSENT
    }
}
