package io.ralbetia.models.backend

import io.ralbetia.utils.hasNullValue
import org.json.JSONObject

/**
 * A discount (reduction) profile, e.g. "Student". name is null when the object has none.
 */
class PReduction(val json: JSONObject) {
    val name: String? = if (hasNullValue(json, "name")) null else json.getString("name")
}
