/*
 * Event type holding the single PlaceReservation passed in when it is created.
 */
package com.telvetec.ralbetia.driver.screen.reservations.event

import com.telvetec.ralbetia.driver.objects.PlaceReservation

class EventDropoffNowAction(val placeReservation: PlaceReservation)
