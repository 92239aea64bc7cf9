package io.ralbetia.models.backend.parameters

import io.ralbetia.utils.hasNullValue
import org.json.JSONObject

/**
 * Company-wide ("regional") parameters of the server. The no-arg constructor gives the defaults
 * used before any reply: every feature off, empty contact.
 */
class PServerParameters(val json: JSONObject) {

    constructor() : this(JSONObject())

    val userSettings: UserSettings = UserSettings(json.optJSONObject("user_settings") ?: JSONObject())
    val appFeatures: AppFeatures = AppFeatures(json.optJSONObject("app_features") ?: JSONObject())
    val contact: Contact = Contact(json.optJSONObject("contact") ?: JSONObject())

    class UserSettings(json: JSONObject) {
        /** When enabled, customers are shown by their first name only. */
        val privateLastName: PFeature = feature(json, "private_last_name")

        /** How users sign in (the "login_type" sent with the credentials). */
        enum class LoginType {
            EMAIL
        }
    }

    class AppFeatures(json: JSONObject) {
        val callCustomer: PFeature = feature(json, "call_customer")
        val callCentral: PFeature = feature(json, "call_central")
        val earlyDropoff: PFeature = feature(json, "early_dropoff")
        val removePassenger: PFeature = feature(json, "remove_passenger")
        val bookingByDriver: PFeature = feature(json, "booking_by_driver")
    }

    class Contact(json: JSONObject) {
        val websiteUrl: String = json.optString("website_url", "")
        /** null when the company gives no contact address. */
        val email: String? = if (hasNullValue(json, "email")) null else json.getString("email")
        val termsUrl: String = json.optString("terms_url", "")
    }
}

