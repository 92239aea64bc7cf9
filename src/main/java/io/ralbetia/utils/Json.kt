package io.ralbetia.utils

import org.json.JSONObject

/**
 * True when the key is absent from the object or holds JSON null, i.e. when getX(key) would not
 * give a usable value.
 */
fun hasNullValue(json: JSONObject, key: String): Boolean {
    return json.isNull(key)
}
