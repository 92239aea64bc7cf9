/*
 * Shows one row per booking node so the driver can set its requested seats; rows come from
 * item_node and are bound by CreateItineraryNodeVH, which receives the shared delegate so every
 * seat change is reported back to the owner.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.frontend.PBookingNode

class CreateItineraryNodeAdapter (private val context: Context,
                                  var bookingNodes: ArrayList<PBookingNode>,
                                  private val maxSeats: Int,
                                  private val listener: CreateItineraryNodeDelegate,
                                  var nodesLength: Int,
                                  var isMaxReached: Boolean = false) : RecyclerView.Adapter<CreateItineraryNodeVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreateItineraryNodeVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_node, parent, false)
        return CreateItineraryNodeVH(context, view, listener)
    }

    /**
     * Uses nodesLength, not the list size, so it must stay at or below bookingNodes.size or
     * binding throws IndexOutOfBoundsException.
     */
    override fun getItemCount() = nodesLength

    override fun onBindViewHolder(holder: CreateItineraryNodeVH, position: Int) {
        val bookingNode = bookingNodes[position]
        holder.bindView(bookingNode, maxSeats, isMaxReached)
    }
}
