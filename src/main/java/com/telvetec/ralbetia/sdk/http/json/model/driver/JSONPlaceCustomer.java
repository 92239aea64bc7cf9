/*
 * Wraps a customer JSON object as seen by the driver: name and phone fields, an optional pricing
 * group and two converted collections. Custom fields and emergency contacts are read as raw
 * org.json values. They are then handed to private formatters that build backend model objects and
 * return null when the source value is absent.
 */
package com.telvetec.ralbetia.sdk.http.json.model.driver;

import android.util.Log;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import io.ralbetia.models.backend.PThirdPartyContact;
import io.ralbetia.models.backend.parameters.modules.customfields.PCustomerBookingCustomField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONPlaceCustomer extends JSONBase {

    public JSONPlaceCustomer(JSONObject json) {
        super(json);
    }

    public String getLastName() {
        return getString("last_name", null);
    }

    public String getFirstName() {
        return getString("first_name", null);
    }

    public String getPhoneNumber() {
        return getString("phone_number", null);
    }

    /**
     * @return Pricing group id if any. Returns null otherwise.
     */
    public String getPricingGroup() {
        if (json.has("pricing_group")) {
            return getString("pricing_group", null);
        }
        return null;
    }

    public List<PCustomerBookingCustomField> getCustomFields() {
        return formatList(getObject(JSONObject.class, "custom_fields", null));
    }

    public ArrayList<PThirdPartyContact> getEmergencyContacts() {
        return formatToArrayListEmergencyContact(getObject(JSONArray.class, "emergency_contacts", null));
    }

    /**
     * Uses Java string concatenation, so a missing first or last name appears as the text "null"
     * on its side of the space.
     */
    public String getName(){
        return  getFirstName() + " " + getLastName();
    }

    /**
     * Reads only the handicap and comment entries, and adds each one only when its value is not
     * JSON null. Missing custom fields give null. A missing or malformed handicap is printed and
     * skipped. A missing comment returns the list if it already holds the handicap, and null
     * otherwise. So handicap alone gives [handicap], neither entry gives null, and both present
     * with null values give an empty list.
     */
    private List<PCustomerBookingCustomField> formatList(JSONObject jsonCustomFields) {
        if (jsonCustomFields != null) {
            ArrayList<PCustomerBookingCustomField> fields = new ArrayList<>();

            try {
                JSONObject handicap = jsonCustomFields.getJSONObject("handicap");
                if (!handicap.isNull("value")) {
                    fields.add(new PCustomerBookingCustomField(handicap));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject comment = jsonCustomFields.getJSONObject("comment");
                if (!comment.isNull("value")) {
                    fields.add(new PCustomerBookingCustomField(comment));
                }
            } catch (JSONException e) {
                if(fields.size() > 0){
                    return fields;
                }
                return null;
            }

            return fields;
        }

        return null;
    }

    /**
     * Converts each array element to PThirdPartyContact, keeping the array order. If any element
     * is not an object or fails to construct, the failure is logged and the whole result is null
     * rather than a partial list. An empty array gives an empty list.
     */
    private ArrayList<PThirdPartyContact> formatToArrayListEmergencyContact(JSONArray jsonEmergencyContacts) {
        if (jsonEmergencyContacts != null) {
            ArrayList<PThirdPartyContact> emergencyContacts = new ArrayList<>();

            for (int i = 0; i < jsonEmergencyContacts.length(); i++) {
                JSONObject json;
                try {
                    json = jsonEmergencyContacts.getJSONObject(i);
                } catch (JSONException e) {
                    Log.d("ERROR", "Cannot found json item");
                    return null;
                }

                PThirdPartyContact contact = null;
                try {
                    contact = new PThirdPartyContact(json);
                } catch (JSONException e) {
                    Log.d("ERROR", "Cannot instantiate PThirdPartyContact object");
                    return null;
                }
                emergencyContacts.add(contact);
            }

            return emergencyContacts;
        }

        return null;
    }
}
