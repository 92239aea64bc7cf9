/*
 * Reads the "service_places" array of a driver-service details response into PPlace objects and
 * passes them, in array order, with the response's "message" string to the success lambda.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PPlace
import org.json.JSONObject

internal class GetDriverServiceDetailsCallback(private val success: (List<PPlace>, String) -> Unit) :
    (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        val message = jsonObject.getString("message")
        val jsonArray = jsonObject.getJSONArray("service_places")
        val places = arrayListOf<PPlace>()
        for (i in 0 until jsonArray.length()) {
            val jsonPlace = jsonArray.get(i) as JSONObject
            val place = PPlace(jsonPlace)
            places.add(place)
        }
        success(places, message)
    }
}
