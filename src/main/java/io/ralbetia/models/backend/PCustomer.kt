package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * The signed-in customer ("user" of the profile reply), with the profile parts the reply gives
 * beside it.
 */
class PCustomer(val json: JSONObject) {
    var lastBookingToRate: PBooking? = null
    var favorites: PFavorites? = null
    var referralCode: PReferralCode? = null
    /** Discount profiles the customer can use; empty until the profile reply lists some. */
    var reductions: ArrayList<PReduction> = arrayListOf()
}
