/*
 * Parses the "credit_matrix" array of arrays into two-element IntArray rows and passes them, with
 * the response "message", to the success lambda.
 */
package io.ralbetia.api

import org.json.JSONArray
import org.json.JSONObject

internal class GetCreditPurchaseConditionsCallback(private val success: (List<IntArray>, String) -> Unit) :
    (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        val matrix = jsonResponse.getJSONArray("credit_matrix")
        val matrixList = arrayListOf<IntArray>()
        for (i in 0 until matrix.length()) {
            val row = matrix.get(i) as JSONArray
            // Each row is sized to 2, so a shorter row keeps 0 in unused slots; for example, [5]
            // becomes [5, 0].
            val rowTab = IntArray(2)
            for (j in 0 until row.length()) rowTab[j] = row.getInt(j)

            matrixList.add(rowTab)
        }
        success(matrixList, message)
    }
}
