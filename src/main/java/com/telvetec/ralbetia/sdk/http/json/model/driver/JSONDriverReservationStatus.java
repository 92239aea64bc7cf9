/*
 * Wraps a driver-side reservation JSON object and reads typed values from it through the JSONBase
 * getters, each with its own fallback. The passenger status reuses the PassengersStatus enum from
 * JSONPlaceReservation. The nested Status enum declared here is also what
 * JSONPlaceReservation.getStatus parses, so both classes share one set of booking states.
 */
package com.telvetec.ralbetia.sdk.http.json.model.driver;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import java.util.Date;

import org.json.JSONObject;

public class JSONDriverReservationStatus extends JSONBase {

    public JSONDriverReservationStatus(JSONObject json) {
        super(json);
    }

    public int getPassengerNumber() {
        return getInt("passengers_number",-1);
    }

    public Date getPickUpTime() {
        // The fallback is a new Date built at call time, so a missing pickup time reads as the
        // current moment and differs from one call to the next.
        return getDate("pickup_time", new Date());
    }

    public Date getDropOffTime() {
        return getDate("dropoff_time", new Date());
    }

    public String getPickUpAddress() {
        return getString("pickup_node_address", null);
    }

    public String getDropOffAddress() {
        return getString("dropoff_node_address", null);
    }

    public JSONPlaceReservation.PassengersStatus getPassengerStatus() {
        return JSONPlaceReservation.PassengersStatus.fromJson(getString("passenger_status", null));
    }

    public JSONPlaceCustomer getCustomer() {
        return getObject(JSONPlaceCustomer.class, "user", null);
    }

    public Status getStatus() {
        return Status.fromValue(getString("status", null));
    }

    public enum Status {
        VALIDATED("VALIDATED"),
        CANCELED_BY_DRIVER("CANCELED_BY_DRIVER"),
        CANCELED_BY_USER("CANCELED_BY_USER"),
        CANCELED_BY_SYSTEM("CANCELED_BY_SYSTEM"),
        CANCELED_BY_CALL_CENTER("CANCELED_BY_CALL_CENTER"),
        CANCELED_BY_USER_SUSPENSION("CANCELED_BY_USER_SUSPENSION"),
        CANCELED_BY_ADMIN("CANCELED_BY_ADMIN"),
        CHANGED_BY_ADMIN("CHANGED_BY_ADMIN"),
        CHANGED_BY_USER("CHANGED_BY_USER");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Matching ignores case, so "validated" maps to VALIDATED; a null or unrecognised string
         * yields null rather than an exception.
         */
        public static Status fromValue(String value) {
            if(value != null) {
                for (Status status : Status.values()) {
                    if (value.equalsIgnoreCase(status.value)) {
                        return status;
                    }
                }
            }
            return null;
        }
    }

}
