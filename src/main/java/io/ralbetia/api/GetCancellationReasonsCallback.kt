/*
 * Collects the "cancellation_reasons" array of a response as plain strings and hands them to the
 * success lambda.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class GetCancellationReasonsCallback(private val success: (List<String>) -> Unit) :
    (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        val jsonArray = jsonObject.getJSONArray("cancellation_reasons")
        val reasons = arrayListOf<String>()
        for (i in 0 until jsonArray.length()) {
            // Entries must be JSON strings; a number or object fails the cast.
            reasons.add(jsonArray.get(i) as String)

        }
        success(reasons)
    }
}
