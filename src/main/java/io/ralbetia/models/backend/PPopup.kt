package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * A message the back-end asks the app to show; the reply object is kept as is.
 */
class PPopup(val json: JSONObject)
