package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * A customer's booking as the back-end sends it; the reply object is kept as is.
 */
class PBooking(val json: JSONObject)
