/*
 * Reads a driver-services response, taking the "message" string, the "shifts_count" integer and
 * the "shifts" array, where each shift becomes a PDriverService, and passes all three to the
 * success lambda.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDriverService
import org.json.JSONObject

internal class GetCancelledDriverServicesCallback(private val success: (List<PDriverService>, Int, String) -> Unit) :
    (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        val message = jsonObject.getString("message")
        // The count is taken as sent and is not compared with the array length, so the two can
        // differ.
        val shiftCount = jsonObject.getInt("shifts_count")
        val jsonArray = jsonObject.getJSONArray("shifts")
        val driverServices = arrayListOf<PDriverService>()
        for (i in 0 until jsonArray.length()) {
            val jsonShift = jsonArray.get(i) as JSONObject
            val driverService = PDriverService(jsonShift)
            driverServices.add(driverService)

        }
        success(driverServices, shiftCount, message)
    }
}
