package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * A stop of a driver's service as the back-end sends it; the reply object is kept as is.
 */
class PPlace(val json: JSONObject)
