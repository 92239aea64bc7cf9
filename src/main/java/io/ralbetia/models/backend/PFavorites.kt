package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * A customer's favourite places as the back-end sends them; the reply object is kept as is.
 */
class PFavorites(val json: JSONObject)
