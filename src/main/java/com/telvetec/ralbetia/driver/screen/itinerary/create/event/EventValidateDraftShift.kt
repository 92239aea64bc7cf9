/*
 * Event carrying the draft shift's booking nodes to be validated.
 */
package com.telvetec.ralbetia.driver.screen.itinerary.create.event

import io.ralbetia.models.frontend.PBookingNode

class EventValidateDraftShift (val shift: ArrayList<PBookingNode>)
