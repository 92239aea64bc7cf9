package io.ralbetia.models.backend

import io.ralbetia.models.backend.interfaces.PRideProposition
import org.json.JSONObject

/**
 * A demand-responsive ride proposed for a search. The prices are -1 until they come with the
 * proposition or are set from a price reply.
 */
class PDRTProposition(val json: JSONObject) : PRideProposition {
    var initialPrice: Double = json.optDouble("initial_price", -1.0)
    var unitInitialPrice: Double = json.optDouble("initial_unit_price", -1.0)
    var price: Double = json.optDouble("price", -1.0)
}
