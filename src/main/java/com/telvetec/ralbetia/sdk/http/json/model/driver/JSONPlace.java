/*
 * Models one stop on a driver's route as a JSON-backed object: its node, times, seat counts, flags
 * and several lists of JSONPlaceReservation entries, each read from its own key. Status and type
 * strings are mapped to nested enums with exact matching, and a missing or unknown value gives
 * null. getTotalPassengers and isWaitingForConfirm build on the other getters. The static test
 * method assembles a place from a JSON literal with caller-supplied reservations and status.
 */
package com.telvetec.ralbetia.sdk.http.json.model.driver;

import com.telvetec.ralbetia.sdk.http.json.model.JSONAccess;
import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;
import com.telvetec.ralbetia.sdk.http.json.model.JSONNode;
import com.telvetec.ralbetia.sdk.utility.JSONUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONPlace extends JSONBase implements Serializable {

    public enum Status {
        WAITING_FOR_CONFIRM("WAITING_FOR_CONFIRM"),
        NOT_VISITED("NOT_VISITED"),
        VISITED("VISITED"),
        IN_PLACE("IN_PLACE");

        private final String value;

        Status(final String value) {
            this.value = value;
        }

        public String getStatus() {
            return value;
        }

        /**
         * Package-private, so only code in this package can parse a status. An unmatched or null
         * string returns null, which makes isWaitingForConfirm false.
         */
        static Status fromJson(final String stringValue) {
            for (Status s : Status.values()) {
                if (s.value.equals(stringValue)) {
                    return s;
                }
            }
            return null;
        }
    }

    public enum Type {
        PARKING("PARKING"),
        BOOKING_STOP("BOOKING_STOP"),
        BASCULE_VIRTUAL("BASCULE_VIRTUAL");


        private final String value;

        Type(final String value) {
            this.value = value;
        }

        /**
         * Exact and package-private like Status.fromJson, so a place with no "type" key yields
         * null from getType.
         */
        static Type fromJson(final String stringValue) {
            for (final Type s : Type.values()) {
                if (s.value.equals(stringValue)) {
                    return s;
                }
            }
            return null;
        }
    }

    public JSONPlace(String json) {
        super(json);
    }

    public JSONPlace(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Serialises each given reservation with toJson and embeds the array under "reservations", so
     * getReservations on the result reads them back. If a reservation's toJson throws, its stack
     * trace is printed and nothing is put at its index. A null status is written as NOT_VISITED.
     */
    public static JSONPlace test(Status status, JSONPlaceReservation... reservations) {
        JSONArray reservationsArray = new JSONArray();

        for( int i=0 ; i<reservations.length; i++){
            try {
                reservationsArray.put(i, reservations[i].toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String place = "{\n" +
                "         \"id\":3733,\n" +
                "         \"reservations\":" +
                    reservationsArray +
                    ",\n" +
                "         \"arrival_time\":\"2017-07-04T09:41:25+0100\",\n" +
                "         \"departure_time\":\"2017-07-04T09:42:25+0100\",\n" +
                "         \"node\":{\n" +
                "            \"id\":204,\n" +
                "            \"name\":\"Pembroke Rd / All Saint's Rd\",\n" +
                "            \"position\":{\n" +
                "               \"address\":\"70 Pembroke Rd, Bristol, City of Bristol BS8 3ED, UK\",\n" +
                "               \"google_place_id\":null,\n" +
                "               \"latitude\":51.4627241,\n" +
                "               \"longitude\":-2.6167846\n" +
                "            }\n" +
                "         },\n" +
                "         \"is_parking\":false,\n" +
                "         \"is_already_visited\":false,\n" +
                "         \"can_leave_place\":false,\n" +
                "         \"status\":\"" +
                (status == null ? Status.NOT_VISITED : status).value + "\"\n" +
                "      },\n";

        return new JSONPlace(JSONUtils.newJSONObject(place));

    }

    /**
     * Identity is checked first. Otherwise two places match when their getId values are equal, and
     * a null argument never matches.
     */
    public boolean isTheSame(JSONPlace place) {
        if (place == this) {
            return true;
        }
        return place != null && place.getId() == getId();
    }

    public JSONNode getNode() {
        return getObject(JSONNode.class, "node", null);
    }

    /**
     * -1 is passed as the fallback here, whereas getAvailableSeats passes 0.
     */
    public int getCommonAvailableSeats() {
        return getInt("common_available_seats", -1);
    }

    public Date getDepartureTime() {
        return getDate("departure_time", null);
    }

    public Date getArrivalTime() {
        return getDate("arrival_time", null);
    }

    public Date getLastBookingTime() {
        return getDate("latest_booking_time", null);
    }

    public int getAvailableSeats() {
        return getInt("available_seats", 0);
    }

    public JSONAccess getExtraAccess() {
        return getObject(JSONAccess.class, "extras_access", null);
    }

    /**
     * Each list getter reads its own array key through getList, with JSONPlaceReservation as the
     * element type. getTotalPassengers uses only the "reservations" list.
     */
    public List<JSONPlaceReservation> getReservations() {
        return getList("reservations", JSONPlaceReservation.class);
    }

    public List<JSONPlaceReservation> getToDropoff() {
        return getList("to_dropoff", JSONPlaceReservation.class);
    }

    public List<JSONPlaceReservation> getToPickup() {
        return getList("to_pickup", JSONPlaceReservation.class);
    }

    public List<JSONPlaceReservation> getPickups() {
        return getList("pickups", JSONPlaceReservation.class);
    }

    public List<JSONPlaceReservation> getDropoffs() {
        return getList("dropoffs", JSONPlaceReservation.class);
    }

    public List<JSONPlaceReservation> getAbsents() {
        return getList("absents", JSONPlaceReservation.class);
    }

    public boolean isParking() {
        return getBoolean("is_parking", false);
    }

    public boolean isParkingAlreadyVisited() {
        return getBoolean("is_already_visited", false);
    }

    public boolean canLeavePlace() {
        return getBoolean("can_leave_place", false);
    }

    /**
     * Sums the requested seats of reservations whose type is among the given types, with types in
     * the outer loop and reservations in the inner loop. Example: types PICKUP and DROPOFF, with
     * reservations PICKUP 2 seats, DROPOFF 1 and PARKING 3, give 3. Passing PICKUP twice counts
     * its 2 seats twice, and passing no types gives 0.
     */
    public int getTotalPassengers(JSONPlaceReservation.Type... type) {
        int total = 0;
        for (JSONPlaceReservation.Type t : type) {
            // getReservations is called again on every pass of the outer loop, so the list is
            // re-read once per requested type.
            for (JSONPlaceReservation reservation : getReservations()) {
                if (reservation.getType() == t) {
                    total += reservation.getRequestedSeats();
                }
            }
        }
        return total;
    }

    public Status getStatus(){
        return Status.fromJson(getString("status", null));
    }

    public Type getType(){
        return Type.fromJson(getString("type", null));
    }

    /**
     * False for every other status and also when the status is missing or unrecognised, because
     * getStatus then returns null.
     */
    public boolean isWaitingForConfirm(){
        return getStatus() == Status.WAITING_FOR_CONFIRM;
    }

    public String getExtraTravelNumber() {
        return getString("extra_travel_number", null);
    }

}
