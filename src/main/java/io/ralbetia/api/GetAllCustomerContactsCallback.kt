/*
 * Parses the "results" array of a contacts response into PThirdPartyContact objects, keeping array
 * order, and delivers the finished list to the success lambda.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PThirdPartyContact
import org.json.JSONObject

internal class GetAllCustomerContactsCallback(private val success: (List<PThirdPartyContact>) -> Unit) :
    (JSONObject) -> Unit {

    override fun invoke(jsonObject: JSONObject) {
        // getJSONArray throws when "results" is absent, so no partial list is ever delivered.
        val jsonArray = jsonObject.getJSONArray("results")
        val contacts = arrayListOf<PThirdPartyContact>()
        for (i in 0 until jsonArray.length()) {
            val jsonContact = jsonArray.get(i) as JSONObject
            val pThirdPartyContact = PThirdPartyContact(jsonContact)
            contacts.add(pThirdPartyContact)
        }
        success(contacts)
    }

}
