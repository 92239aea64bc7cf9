/*
 * Converts a change-booking search response into a PBooking built from the whole object and a list
 * of PDRTProposition entries read from "proposed_datetimes", then passes both to the success
 * lambda.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.interfaces.PRideProposition
import org.json.JSONObject

internal class ChangeBookingSearchCallback(private val success: (PBooking, List<PRideProposition>) -> Unit) :
    (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        val booking = PBooking(jsonObject)
        val jsonArray = jsonObject.getJSONArray("proposed_datetimes")
        val propositions = arrayListOf<PRideProposition>()
        for (i in 0 until jsonArray.length()) {
            // Each array entry must be a JSON object, or the cast throws and success is never
            // called.
            val proposition = PDRTProposition(jsonArray.get(i) as JSONObject)
            propositions.add(proposition)

        }
        success(booking, propositions)

    }

}
