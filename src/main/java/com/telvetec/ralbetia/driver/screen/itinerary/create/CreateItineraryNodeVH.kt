/*
 * Binds one booking-node row with its name, address and a plus/minus seat stepper. The row sets
 * itself as the stepper's delegate and forwards each click to CreateItineraryNodeDelegate, tagged
 * with the node id stored at bind time. bindView sets nodeId and builds a fresh PlusOrMinusView on
 * every call, so a recycled holder reports for the node it currently shows.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.telvetec.ralbetia.driver.R

import io.ralbetia.models.frontend.PBookingNode
import io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview.PlusOrMinusDelegate
import io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview.PlusOrMinusView
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCard
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCardSecondary
import io.ralbetia.utils.setBoldText

class CreateItineraryNodeVH(private val context: Context,
                              private val container: View,
                              private val listener: CreateItineraryNodeDelegate) :
        RecyclerView.ViewHolder(container), PlusOrMinusDelegate {

    private val TAG = "CreateItineraryNodeVH"
    /**
     * Stays -1 until bindView runs, so a click before binding would be reported with -1.
     */
    private var nodeId = -1

    override fun onMinusClicked(newCurrentValue: Int) {
        listener.onNodeSeatRemoved(nodeId, newCurrentValue)
    }

    override fun onPlusClicked(newCurrentValue: Int) {
        listener.onNodeSeatAdded(nodeId, newCurrentValue)
    }

    fun bindView(bookingNode: PBookingNode, maxSeats: Int, isMaxReached: Boolean) {
        nodeId = bookingNode.id
        initNodeName(bookingNode.node.name)
        initNodeAddress(bookingNode.node.position.address)
        initPlusOrMinusView(bookingNode.requestedSeats, maxSeats, isMaxReached)
    }

    private fun initNodeName(name: String) {
        container.findViewById<PUITextviewCard>(R.id.tv_node_name).text = name
        container.findViewById<PUITextviewCard>(R.id.tv_node_name).setBoldText()
    }

    private fun initNodeAddress(address: String) {
        container.findViewById<PUITextviewCardSecondary>(R.id.tv_node_address).text = address
    }

    private var plusOrMinusView: PlusOrMinusView? = null
    private fun initPlusOrMinusView(
        currentRequestedSeats: Int,
        maxSeats: Int,
        isMaxReached: Boolean
    ) {
        // The stepper runs from 0 to maxSeats and starts at the node's requested seats, e.g. 2 of
        // 4.
        plusOrMinusView =
            PlusOrMinusView(
                context,
                container.findViewById(R.id.view_plus_or_minus),
                0,
                maxValue = maxSeats,
                currentRequestedSeats = currentRequestedSeats,
                delegate = this
            )

        // The adapter passes the same flag to every row, so all plus buttons are set alike. Both
        // branches run so that a recycled row drops an earlier disabled state.
        if(isMaxReached) {
            plusOrMinusView?.disablePlusButton()
        } else {
            plusOrMinusView?.enablePlusButton()
        }
    }
}
