package io.ralbetia.models.backend.parameters

import org.json.JSONObject

/**
 * A feature switch of the parameters: {"is_enable": bool}. Off when the key is absent.
 */
class PFeature(json: JSONObject) {
    val isEnable: Boolean = json.optBoolean("is_enable", false)
}

/** The feature under key, off when the key is absent. */
internal fun feature(json: JSONObject, key: String): PFeature {
    return PFeature(json.optJSONObject(key) ?: JSONObject())
}
