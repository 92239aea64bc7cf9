/*
 * Applies a price-quote response to an existing PDRTProposition by writing the initial, unit
 * initial and final prices onto it, and turns the "price_breakdown" objects into a new list of
 * PRidePropositionReduction. The same proposition instance given to the constructor is then
 * returned through success, so callers see it changed in place.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.PRidePropositionReduction
import org.json.JSONObject

internal class GetCustomerPropositionPriceCallback(
    private val proposition: PDRTProposition,
    private val success: (PDRTProposition, ArrayList<PRidePropositionReduction>) -> Unit
) : (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        // The prices are written before the breakdown is parsed, so a bad breakdown entry leaves
        // the proposition updated even though success is not called.
        proposition.initialPrice = jsonResponse.getDouble("initial_price")
        proposition.unitInitialPrice = jsonResponse.getDouble("initial_unit_price")
        proposition.price = jsonResponse.getDouble("price")
        val priceBreakDown = jsonResponse.getJSONArray("price_breakdown")
        val newPriceBreakDown = arrayListOf<PRidePropositionReduction>()
        for (i in 0 until priceBreakDown.length()) {
            val reduction = priceBreakDown.getJSONObject(i)
            val pRidePropositionReduction = PRidePropositionReduction(reduction)
            newPriceBreakDown.add(pRidePropositionReduction)
        }
        success(proposition, newPriceBreakDown)
    }

}
