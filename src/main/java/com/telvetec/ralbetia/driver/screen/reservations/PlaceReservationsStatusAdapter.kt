/*
 * Supplies one row per BookingPlace, each inflated from list_reservation_status. All of the row's
 * content is left to PlaceReservationsStatusViewHolder.bind.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.driver.objects.BookingPlace

class PlaceReservationsStatusAdapter(
    private var placeReservationsStatus: List<BookingPlace?>?,
    private val context: Context
) : RecyclerView.Adapter<PlaceReservationsStatusViewHolder>() {

    override fun getItemCount(): Int {
        // The list must not be null here. A null list throws instead of counting as zero rows.
        return placeReservationsStatus!!.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PlaceReservationsStatusViewHolder {

        return PlaceReservationsStatusViewHolder(
            LayoutInflater.from(context).inflate(R.layout.list_reservation_status, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PlaceReservationsStatusViewHolder, position: Int) {
        // Elements may be null and are passed to bind unchanged.
        placeReservationsStatus?.let { holder.bind(it[position]) }
    }
}
