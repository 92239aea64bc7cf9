/*
 * Fills one row's LinearLayout with a header naming the place's node. Below it comes one
 * BookingStatusVH view per reservation, grouped by status. The container's children are rebuilt on
 * every bind.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.objects.BookingPlace

class PlaceReservationsStatusViewHolder(private val view : View) : RecyclerView.ViewHolder(view) {

    fun bind (bookingPlace: BookingPlace?) {

        val container = view.findViewById<LinearLayout>(R.id.block_place_reservations)

        // Rows are recycled. Without clearing, the entries from the previous place would stay
        // above the new ones.
        container.removeAllViews()

        // A null bookingPlace gives a header with a null name and no entries below it.
        val headerVH = HeaderReservationStatusViewHolderNew(container, bookingPlace?.node?.name)
        container.addView(headerVH.view, headerVH.layoutParams)

        populateReservationStatus(container, bookingPlace)
    }

    private fun populateReservationStatus(container: LinearLayout, bookingPlace: BookingPlace?) {
        // Groups are added in this order: to drop, to pick, picked up, absent, dropped off. Any
        // null group is skipped. For example, two pending drop-offs and one absent rider give the
        // header followed by three entries.
        bookingPlace?.let {booking ->
            booking.toDropoff?.map {  BookingStatusVH(container, it, BookingStatusVH.Type.TO_DROP) }?.forEach { container.addView(it.view) }
            booking.toPickup?.map {  BookingStatusVH(container, it, BookingStatusVH.Type.TO_PICK) }?.forEach { container.addView(it.view) }
            booking.pickups?.map {  BookingStatusVH(container, it, BookingStatusVH.Type.PICKUP) }?.forEach { container.addView(it.view) }
            booking.absents?.map {  BookingStatusVH(container, it, BookingStatusVH.Type.ABSENT) }?.forEach { container.addView(it.view) }
            booking.dropoffs?.map {  BookingStatusVH(container, it, BookingStatusVH.Type.DROPOFF) }?.forEach { container.addView(it.view) }
        }
    }
}
