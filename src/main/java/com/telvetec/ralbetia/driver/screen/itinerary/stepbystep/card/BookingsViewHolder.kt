/*
 * Inflates a reservations block, made of a title and a row container, for one section of a stop,
 * and fills it with one BookingVH per reservation. Each populate method sets the section title's
 * text and background colour, then hands the list to populateBookings. That method builds the
 * holders, tags each row with its reservation and appends it to block_reservations. The block is
 * not attached to the constructor's container: callers take it from getView, add it themselves and
 * keep the returned holders.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.card

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.objects.PlaceReservation
import kotlinx.android.synthetic.main.view_block_reservations.view.*

/**
 * Class to handle BookingVH creation and add them to the reservations block.
 */
class BookingsViewHolder(container: LinearLayout) {

    // Holds the container only until init runs; after construction it is always the inflated
    // block.
    private var view: View = container

    init {
        // attachToRoot is false, so the container supplies layout params but the block is not
        // added to it.
        view = LayoutInflater.from(container.context)
                .inflate(R.layout.view_block_reservations, container, false)!!
    }

    fun getView(): View?{
        return view
    }

    fun populatePickupsToPay(bookingsList: List<PlaceReservation>): List<BookingVH>{
        // With no bookings the title is hidden; no rows are added either.
        view.tv_reservations_title.visibility = if(bookingsList.isEmpty()) View.GONE else View.VISIBLE
        view.tv_reservations_title.setBackgroundColor(Color.parseColor("#66FFCE7B"))
        view.tv_reservations_title.text = view.context.getString(R.string.pickup_topay_section)

        return populateBookings(bookingsList)
    }

    // Unlike the two pickup variants, this leaves the title's visibility as the layout defines it,
    // even for an empty list.
    fun populateDropOffs(bookingsList: List<PlaceReservation>): List<BookingVH>{
        view.tv_reservations_title.setBackgroundColor(ContextCompat.getColor(view.context, R.color.appThemeDropOffLight))
        view.tv_reservations_title.text = view.context.getString(R.string.dropoff_action_section)

        return populateBookings(bookingsList)
    }

    fun populatePickups(bookingsList: List<PlaceReservation>, isOnboardPayment: Boolean): List<BookingVH>{
        view.tv_reservations_title.visibility = if(bookingsList.isEmpty()) View.GONE else View.VISIBLE
        view.tv_reservations_title.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimaryExtraLight))
        // isOnboardPayment picks the "paid" title; otherwise the generic "to pick" passenger
        // status text is used.
        view.tv_reservations_title.text = if (isOnboardPayment) view.context.getString(R.string.pickup_paid_section) else view.context.getString(R.string.passenger_status_to_pick)

        return populateBookings(bookingsList)
    }

    // Rows are appended and block_reservations is never cleared, so a second populate call on the
    // same holder adds a second set of rows.
    private fun populateBookings(bookingsList: List<PlaceReservation>): List<BookingVH> {
        val bookingsViewHolders = mutableListOf<BookingVH>()

        for (booking in bookingsList) {
            val bookingVH = BookingVH(LayoutInflater.from(view.context), view.block_reservations, booking)
            bookingsViewHolders.add(bookingVH)
            // Tagging each row with its reservation lets code that holds only the view recover the
            // booking.
            bookingVH.getView()!!.tag = booking
            view.block_reservations.addView(bookingVH.getView())
        }

        return bookingsViewHolders
    }
}
