package io.ralbetia.models.backend.parameters

import io.ralbetia.utils.hasNullValue
import org.json.JSONObject

/**
 * Parameters of one territory ("locals" entry). The no-arg constructor gives the defaults used
 * while no territory is selected: no key, empty name and tags, every feature off. json is the
 * object it was built from, kept so the selection can be stored and rebuilt.
 */
class PTerritoryParameters(val json: JSONObject) {

    constructor() : this(JSONObject())

    val territoryKey: String? = if (hasNullValue(json, "territory_key")) null else json.getString("territory_key")
    val geography: Geography = Geography(json.optJSONObject("geography") ?: JSONObject())
    /** Other names the territory is searched by. */
    val territoryTags: List<String> = strings(json, "territory_tags")
    val extras: Extras = Extras(json.optJSONObject("extras") ?: JSONObject())
    val bookingFeatures: BookingFeatures = BookingFeatures(json.optJSONObject("booking_features") ?: JSONObject())
    val paymentFeatures: PaymentFeatures = PaymentFeatures(json.optJSONObject("payment_features") ?: JSONObject())

    class Geography(json: JSONObject) {
        val areaName: String = json.optString("area_name", "")
    }

    class Extras(json: JSONObject) {
        /** The wheelchair-access module, null when the territory does not have it. */
        val access: PFeature? = json.optJSONObject("access")?.let { PFeature(it) }
    }

    class BookingFeatures(json: JSONObject) {
        val commentBooking: PFeature = feature(json, "comment_booking")
    }

    class PaymentFeatures(json: JSONObject) {
        val isEnable: Boolean = json.optBoolean("is_enable", false)
        val currency: String = json.optString("currency", "")
        val onBoard: OnBoard = OnBoard(json.optJSONObject("on_board") ?: JSONObject())
    }

    class OnBoard(json: JSONObject) {
        val isEnable: Boolean = json.optBoolean("is_enable", false)
        /** The modes a driver can take on board, null when the territory lists none. */
        val onBoardPaymentModes: ArrayList<POnBoardPaymentMode>? =
            json.optJSONArray("on_board_payment_modes")?.let { modes ->
                ArrayList((0 until modes.length()).map { POnBoardPaymentMode(modes.getJSONObject(it)) })
            }
    }

    /**
     * A payment mode: name is the value sent back with a booking, displayName the label shown.
     */
    class POnBoardPaymentMode(json: JSONObject) {
        val name: String = json.optString("name", "")
        val displayName: String = json.optString("display_name", "")
    }
}

private fun strings(json: JSONObject, key: String): List<String> {
    val array = json.optJSONArray(key) ?: return arrayListOf()
    return ArrayList((0 until array.length()).map { array.getString(it) })
}
