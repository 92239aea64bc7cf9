/*
 * Turns a customer-profile response into a PCustomer with the last booking to rate, favorites,
 * referral code and, when present, discount profiles, plus an optional popup and the territory
 * parameters list. Each optional section is first checked with hasNullValue and becomes null when
 * that returns true, instead of being read with getJSONObject. The customer is filled in step by
 * step before success is called, so the callback receives it with all of these fields already set.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPopup
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PReferralCode
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.utils.hasNullValue
import org.json.JSONObject

internal class GetCustomerProfileCallback(private val success: (popup: PPopup?, customer: PCustomer, favorites: PFavorites?, territoryParameters: ArrayList<PTerritoryParameters>) -> Unit) :
    (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val jsonBooking =
            if (hasNullValue(jsonResponse, "last_reservation_to_rate")) null else jsonResponse.getJSONObject(
                "last_reservation_to_rate"
            )
        val jsonCustomer = jsonResponse.getJSONObject("user")
        val jsonFavorites =
            if (hasNullValue(jsonResponse, "favorite")) null else jsonResponse.getJSONObject("favorite")
        val jsonPopup =
            if (hasNullValue(jsonResponse, "popup")) null else jsonResponse.getJSONObject("popup")
        val jsonSponsorCode =
            if (hasNullValue(jsonResponse, "sponsor_code")) null else jsonResponse.getJSONObject("sponsor_code")

        // Both "territory_parameters" and its nested "locals" array are read without a null check,
        // so a response lacking either throws before success runs.
        val jsonTerritoryParams =
            jsonResponse.getJSONObject("territory_parameters").getJSONArray("locals")
        val territoryParams = arrayListOf<PTerritoryParameters>()
        for (i in 0 until jsonTerritoryParams.length()) {
            val jsonObject = jsonTerritoryParams.get(i) as JSONObject
            territoryParams.add(PTerritoryParameters(jsonObject))
        }

        val popup: PPopup? = if (jsonPopup == null) null else PPopup(jsonPopup)

        val customer = PCustomer(jsonCustomer)
        // This field is assigned from the top-level response section, not from the "user" object
        // the customer was built from.
        customer.lastBookingToRate =
            if (jsonBooking == null) null else PBooking(jsonBooking)

        // The same favorites instance is stored on the customer and also passed separately to
        // success.
        val favorites: PFavorites? = if (jsonFavorites == null) null else PFavorites(jsonFavorites)
        customer.favorites = favorites
        customer.referralCode =
            if (jsonSponsorCode == null) null else PReferralCode(jsonSponsorCode)

        // This key is tested with has rather than hasNullValue, so customer.reductions is left as
        // the PCustomer constructor set it when the key is absent.
        if (jsonResponse.has("available_discount_profiles")) {
            val jsonAvailableProfiles =
                jsonResponse.getJSONArray("available_discount_profiles")
            val availableProfiles = arrayListOf<PReduction>()
            for (i in 0 until jsonAvailableProfiles.length()) {
                val jsonReduction = jsonAvailableProfiles.get(i) as JSONObject
                val reductionProfile = PReduction(jsonReduction)
                availableProfiles.add(reductionProfile)
            }
            customer.reductions = availableProfiles
        }

        success(popup, customer, favorites, territoryParams)
    }
}
