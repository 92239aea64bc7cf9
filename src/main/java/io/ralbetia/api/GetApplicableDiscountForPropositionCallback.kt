/*
 * Maps each object in the response's "results" array to a PReduction and passes the list, in array
 * order, to the success lambda; an empty array yields an empty list.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PReduction
import org.json.JSONObject

internal class GetApplicableDiscountForPropositionCallback(private val success: (List<PReduction>) -> Unit) :
    (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        val jsonArray = jsonObject.getJSONArray("results")
        val reductions = arrayListOf<PReduction>()
        for (i in 0 until jsonArray.length()) {
            val reduction = PReduction(jsonArray.get(i) as JSONObject)
            reductions.add(reduction)

        }
        success(reductions)
    }

}
