/*
 * Reads a driver service record from JSON: start and end dates, departure address, display and
 * readiness flags, the assigned bus and a status. The status string is mapped to the nested enum,
 * and the "bus" object is wrapped in a JSONBusProfile.
 */
package com.telvetec.ralbetia.sdk.http.json.model.driver;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;
import com.telvetec.ralbetia.sdk.http.json.model.user.JSONBusProfile;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONDriverService extends JSONBase {

    public enum Status {
        AVAILABLE("AVAILABLE"),
        WAIT("WAIT"),
        VALIDATE("VALIDATE"),
        CANCEL("CANCEL"),
        FINISHED("FINISHED");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Matching is exact and case-sensitive, unlike
         * JSONDriverReservationStatus.Status.fromValue; a null or unrecognised status gives null.
         */
        public static Status fromString(final String status) {
            for (final Status s : Status.values()) {
                if (s.value.equals(status)) {
                    return s;
                }
            }
            return null;
        }
    }

    public JSONDriverService(JSONObject json) {
        super(json);
    }

    public JSONDriverService(String json) {
        super(json);
    }

    public Date getStartDate() {
        return getDate("start_datetime", null);
    }

    public Date getEndDate() {
        return getDate("end_datetime", null);
    }

    public String getAddress() {
        return getString("departure_address", null);
    }

    public boolean displayDivergentTab() {
        return getBoolean("display_divergent_tab", false);
    }

    public JSONBusProfile getBus() {
        // This reads the raw org.json object directly instead of through a JSONBase getter. A
        // missing or non-object "bus" value therefore raises JSONException, which is turned into a
        // null return.
        try {
            return new JSONBusProfile(json.getJSONObject("bus"));
        } catch (JSONException e) {
            return null;
        }
    }

    public Status getStatus() {
        return Status.fromString(getString("status", null));
    }

    public boolean isDriverServiceReady() {
        return getBoolean("is_driver_ready", false);
    }
}
