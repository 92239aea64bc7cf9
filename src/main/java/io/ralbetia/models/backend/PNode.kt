package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * A stop point of the network: {"id", "name", "position": {"address", "latitude", "longitude"}}.
 */
class PNode(val json: JSONObject) {
    val id: Int = json.optInt("id", -1)
    val name: String = json.optString("name", "")
    val position: PPosition = PPosition(json.optJSONObject("position") ?: JSONObject())
}
