/*
 * Callback through which node rows report seat-count changes to their owner.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create

interface CreateItineraryNodeDelegate {
    fun onNodeSeatAdded(nodeId: Int, newNodeSeatValue: Int)
    fun onNodeSeatRemoved(nodeId: Int, newNodeSeatValue: Int)
}
