/*
 * Callback that reports a click on the add-bookings button to its owner.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create.view

interface CreateItineraryViewDelegate {
    fun onAddBookingsButtonClicked()
}
