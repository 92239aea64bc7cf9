/*
 * Binds a read-only shift row that shows a node's requested seats in a drop-off badge, along with
 * the node's name.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create.view

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.frontend.PBookingNode

class CreateItineraryShiftVH(private val context: Context,
                             private val container: View) :
        RecyclerView.ViewHolder(container) {

    private val TAG = "CreateItineraryShiftVH"

    fun bindView(bookingNode: PBookingNode) {
        initDropoffIcon(bookingNode.requestedSeats)
        initNodeName(bookingNode.node.name)
    }

    private fun initDropoffIcon(requestedSeats: Int) {
        // The badge is activated on every bind and shows the seat count as text, e.g. 3 requested
        // seats display as 3.
        container.findViewById<TextView>(R.id.tv_dropoff_icon).isActivated = true
        container.findViewById<TextView>(R.id.tv_dropoff_icon).text = requestedSeats.toString()
    }

    private fun initNodeName(nodeName: String) {
        // The name is set without bold styling, unlike the node rows in CreateItineraryNodeVH.
        container.findViewById<TextView>(R.id.tv_node_name).text = nodeName
    }
}
