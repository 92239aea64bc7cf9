package io.ralbetia.models.frontend

import io.ralbetia.models.backend.PNode

/**
 * A node picked for a custom itinerary and the seats requested there (0 when just listed).
 */
class PBookingNode(val node: PNode) {
    val id: Int = node.id
    var requestedSeats: Int = 0
}
