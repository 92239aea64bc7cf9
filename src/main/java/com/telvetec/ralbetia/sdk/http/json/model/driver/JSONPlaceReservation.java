/*
 * Wraps one reservation at a stop, as listed inside JSONPlace, and can be passed between Android
 * components as a Parcelable through CREATOR and the Parcel constructor. Place type and passenger
 * status strings map to nested enums, while the booking status reuses
 * JSONDriverReservationStatus.Status. Getters read customer, pickup node, seats, payment and
 * access data from the backing JSON. A private formatter turns the custom fields into backend
 * model objects.
 */
package com.telvetec.ralbetia.sdk.http.json.model.driver;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvetec.ralbetia.sdk.http.json.model.JSONAccess;
import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;
import com.telvetec.ralbetia.sdk.http.json.model.JSONNode;

import io.ralbetia.models.backend.parameters.modules.customfields.PCustomerBookingCustomField;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONPlaceReservation extends JSONBase implements Parcelable {

    /**
     * Android rebuilds instances through this creator, which delegates to the Parcel constructor
     * and so to JSONBase's Parcel handling.
     */
    public static final Parcelable.Creator<JSONPlaceReservation> CREATOR = new Parcelable.Creator<JSONPlaceReservation>() {
        @Override
        public JSONPlaceReservation createFromParcel(Parcel in) {
            return new JSONPlaceReservation(in);
        }

        @Override
        public JSONPlaceReservation[] newArray(int size) {
            return new JSONPlaceReservation[size];
        }
    };

    public enum Type {
        PICKUP("PICKUP"),
        DROPOFF("DROPOFF"),
        PARKING("PARKING");

        public final String value;

        Type(String value) {
            this.value = value;
        }

        public String getType() {
            return value;
        }

        public static Type fromJson(String stringValue) {
            for (Type s : Type.values()) {
                if (s.value.equals(stringValue)) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Not every constant matches its JSON text: DROPPED_OFF is stored as "DROPOFF" and CANCELLED
     * as "CANCELED". Because fromJson compares against value, the constant name "DROPPED_OFF" is
     * not recognised and yields null.
     */
    public enum PassengersStatus {
        INITIAL("INITIAL"),
        ONBOARD("ONBOARD"),
        DROPPED_OFF("DROPOFF"),
        CANCELLED("CANCELED");

        public final String value;

        PassengersStatus(String value) {
            this.value = value;
        }

        public static PassengersStatus fromJson(String stringValue) {
            for (PassengersStatus s : PassengersStatus.values()) {
                if (s.value.equals(stringValue)) {
                    return s;
                }
            }
            return null;
        }
    }

    public JSONPlaceReservation(JSONObject json) {
        super(json);
    }

    public JSONPlaceReservation(String json) {
        super(json);
    }

    public JSONPlaceReservation(Parcel in) {
        super(in);
    }

    /**
     * Builds an instance from a fixed JSON literal, filling in the given place type, passenger
     * status and booking status. Type and passenger status are written from their value field,
     * while the booking status uses name(). name() equals value for every
     * JSONDriverReservationStatus.Status constant, so getStatus reads it back. A null argument
     * throws NullPointerException while the string is built. No requested_seats key is written, so
     * getRequestedSeats gets its -1 fallback.
     */
    public static JSONPlaceReservation test(Type type, PassengersStatus travelStep, JSONDriverReservationStatus.Status status){
        String json = "{\n" +
                "   \"id\":971,\n" +
                "   \"place_type\":\"" + type.value + "\",\n" +
                "   \"customer\":{\n" +
                "      \"email\":\"jane.doe@mail.example\",\n" +
                "      \"phone_number\":\"+33600000000\",\n" +
                "      \"last_name\":\"Doe\",\n" +
                "      \"first_name\":\"Jane\",\n" +
                "      \"is_phone_validated\":true\n" +
                "   },\n" +
                "   \"passenger_status\":\"" + travelStep.value + "\",\n" +
                "   \"status\":\"" + status.name() + "\",\n" +
                "   \"pickup_node\":{\n" +
                "      \"id\":89,\n" +
                "      \"name\":\"A\u00e9roport de Nice\",\n" +
                "      \"google_place_id\":\"null\",\n" +
                "      \"latitude\":48.8576869,\n" +
                "      \"longitude\":2.0211898\n" +
                "   },\n" +
                "   \"passengers_number\":1,\n" +
                "   \"extra_travel_number\":\"\"\n" +
                "}";
        return new JSONPlaceReservation(json);
    }

    public Type getType() {
        return Type.fromJson(getString("place_type", null));
    }

    public JSONPlaceCustomer getCustomer() {
        return getObject(JSONPlaceCustomer.class, "customer", null);
    }

    public PassengersStatus getPassengerStatus() {
        return PassengersStatus.fromJson(getString("passenger_status", null));
    }

    public JSONNode getPickupNode() {
        return getObject(JSONNode.class, "pickup_node", null);
    }

    public JSONDriverReservationStatus.Status getStatus() {
        return JSONDriverReservationStatus.Status.fromValue(getString("status", null));
    }

    public int getRequestedSeats() {
        return getInt("requested_seats", -1);
    }

    public boolean isCustomerNew() {
        return getBoolean("is_fresh_customer", false);
    }

    /**
     * The fallback is true, so a reservation with no has_paid key is treated as paid.
     */
    public boolean getHasPaid() {
        return getBoolean("has_paid", true);
    }

    public String getPaymentMode() {
        return getString("payment_mode", null);
    }

    public float getPrice() {
        return getFloat("price", -1);
    }

    /**
     * Falls back to an empty string rather than null, unlike the other string getters here.
     */
    public String getComment() {
        return getString("comment", "");
    }

    public ArrayList<PCustomerBookingCustomField> getCustomFields() {
        return formatList(getObject(JSONObject.class, "custom_fields", null));
    }

    public JSONArray getReductionProfiles(){
        return getObject(JSONArray.class, "discount_info", null);
    }

    public JSONAccess getAccess() {
        return getObject(JSONAccess.class, "extras_access", null);
    }

    /**
     * The fallback is a new Date created at call time, so a missing initial pickup time reads as
     * now.
     */
    public Date getInitialPickupTime(){
        return getDate("initial_pickup_time", new Date());
    }

    /**
     * Only the motive entry is read. Missing custom fields or a missing motive give null, and a
     * motive whose value is JSON null gives an empty list. Any other motive gives a one-element
     * list.
     */
    private ArrayList<PCustomerBookingCustomField> formatList(JSONObject jsonCustomFields) {
        if (jsonCustomFields != null) {
            ArrayList<PCustomerBookingCustomField> fields = new ArrayList<>();

            try {
                JSONObject motive = jsonCustomFields.getJSONObject("motive");
                if (!motive.isNull("value")) {
                    fields.add(new PCustomerBookingCustomField(motive));
                }
            } catch (JSONException e) {
                return null;
            }

            return fields;
        }

        return null;
    }

    /**
     * 0 declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
