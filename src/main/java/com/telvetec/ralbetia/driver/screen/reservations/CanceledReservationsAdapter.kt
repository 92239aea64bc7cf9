/*
 * Adapts a list of cancelled reservations to a RecyclerView. It inflates one
 * cell_canceled_reservation row per holder and delegates each position to
 * CanceledReservationViewHolder.bind.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation

class CanceledReservationsAdapter(
        private val canceledReservations: List<JSONPlaceReservation>?,
        val context: Context) : RecyclerView.Adapter<CanceledReservationViewHolder>() {
    /**
     * The list parameter is nullable, but `!!` makes a null list throw as soon as the RecyclerView
     * asks for the count.
     */
    override fun getItemCount(): Int = canceledReservations!!.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CanceledReservationViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.cell_canceled_reservation, parent , false)
        return CanceledReservationViewHolder(view)
    }

    override fun onBindViewHolder(holder: CanceledReservationViewHolder, position: Int) {
        holder.bind(canceledReservations!![position])
    }

}
