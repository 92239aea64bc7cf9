/*
 * Lists the shift's booking nodes read-only, one item_shift row each, bound by
 * CreateItineraryShiftVH. The adapter keeps the list it is given, so its row count follows that
 * list's current size. Changes to the list show only after the adapter is notified.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.frontend.PBookingNode

class CreateItineraryShiftAdapter (private val context: Context,
                                   private var shift: ArrayList<PBookingNode>) : RecyclerView.Adapter<CreateItineraryShiftVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreateItineraryShiftVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_shift, parent, false)
        return CreateItineraryShiftVH(context, view)
    }

    override fun getItemCount() = shift.size

    override fun onBindViewHolder(holder: CreateItineraryShiftVH, position: Int) {
        val bookingNode = shift[position]
        holder.bindView(bookingNode)
    }
}
