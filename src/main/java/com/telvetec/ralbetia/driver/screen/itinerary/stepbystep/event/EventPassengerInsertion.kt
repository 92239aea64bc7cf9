/*
 * Event carrying a passenger number, a dropoff id, the NextPlaceViewHolderNew that sent it, and an
 * OPEN or CLOSE state.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event

import com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card.NextPlaceViewHolderNew

class EventPassengerInsertion(
    val passengerNumber: Int,
    val dropoffId: Int,
    val sender: NextPlaceViewHolderNew,
    val state: State
) {
    enum class State {
        OPEN, CLOSE
    }
}
