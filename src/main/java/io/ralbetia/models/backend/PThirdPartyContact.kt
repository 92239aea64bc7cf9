package io.ralbetia.models.backend

import org.json.JSONException
import org.json.JSONObject

/**
 * A person to call for a customer (e.g. an emergency contact). A contact without a phone number
 * is rejected with JSONException.
 */
class PThirdPartyContact @Throws(JSONException::class) constructor(val json: JSONObject) {
    val phoneNumber: String = json.getString("phone_number")
}
