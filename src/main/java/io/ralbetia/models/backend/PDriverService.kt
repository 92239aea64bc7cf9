package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * A driver's service (shift) as the back-end sends it; the reply object is kept as is.
 */
class PDriverService(val json: JSONObject)
