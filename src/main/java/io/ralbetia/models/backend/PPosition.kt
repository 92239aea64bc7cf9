package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * Where a node is: its postal address and coordinates.
 */
class PPosition(json: JSONObject) {
    val address: String = json.optString("address", "")
    val latitude: Double = json.optDouble("latitude", 0.0)
    val longitude: Double = json.optDouble("longitude", 0.0)
}
