/*
 * Builds a PBooking for each object in the response's "reservations" array and passes the list to
 * the success lambda; parsing fails as a whole if any entry is not an object.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

internal class GetCancelledBookingsCallback(private val success: (List<PBooking>) -> Unit) :
    (JSONObject) -> Unit {

    override fun invoke(jsonObject: JSONObject) {
        val jsonArray = jsonObject.getJSONArray("reservations")
        val bookings = arrayListOf<PBooking>()
        for (i in 0 until jsonArray.length()) {
            val jsonBooking = jsonArray.get(i) as JSONObject
            val pBooking = PBooking(jsonBooking)
            bookings.add(pBooking)
        }
        success(bookings)
    }


}
