package com.telvetec.ralbetia.sdk.http.client;

import android.location.Location;

import com.telvetec.ralbetia.sdk.http.json.model.JSONBase;

import io.ralbetia.models.frontend.PBookingNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every REST call of the app, one static method each: path, query and body of the request. The
 * reply goes to the callback unparsed; callers wrap it in the matching JSON model. Paths are
 * relative to <server>/api/v1.7/.
 */
public class RalbetiaRestClientRequest {

    /**
     * Body keys whose values are masked in the request log.
     */
    public enum HiddenKeys {
        PASSWORD("password"),
        PASSWORD_CONFIRMATION("password_confirmation"),
        CURRENT_PASSWORD("current_password"),
        NEW_PASSWORD("new_password"),
        NEW_PASSWORD_CONFIRMATION("new_password_confirmation");

        public final String value;

        HiddenKeys(String value) {
            this.value = value;
        }
    }

    // --------------------------------------------------------------------------------------------
    // Parameters and server
    // --------------------------------------------------------------------------------------------

    /**
     * Reply: {"regional": {...}, "locals": [...]}.
     */
    public static void getParameters(RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.get("parameters", null, callback, null);
    }

    /**
     * Reachability test of the current server URL (outside the versioned API).
     */
    public static void getHealthServer(RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.getDirectOnServer("/health", callback, null);
    }

    // --------------------------------------------------------------------------------------------
    // Account
    // --------------------------------------------------------------------------------------------

    /**
     * Reply: {"token", "user", "api_keys": {"onesignal_app_id"}, "message"}.
     */
    public static void login(String email, String password, String loginType, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        body.put("login_type", loginType);
        RalbetiaRestClient.post("login", null, body, callback, null);
    }

    /**
     * Ends the session of the token the request carries.
     */
    public static void logout(RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.post("logout", null, new HashMap<String, Object>(), callback, null);
    }

    /**
     * Reply: {"user": {...}}.
     */
    public static void getCurrentUser(RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.get("me", null, callback, null);
    }

    /**
     * Reply: {"user": {...}}. Sent as a POST: the REST client has no PUT.
     */
    public static void updateUser(String firstName, String lastName, String email, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("first_name", firstName);
        body.put("last_name", lastName);
        body.put("email", email);
        RalbetiaRestClient.post("me", null, body, callback, null);
    }

    /**
     * Sends a 4-digit code by SMS to the number (E.164, "+<country code><number>").
     */
    public static void resendValidationPhoneNumberCode(String phoneNumber, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone_number", phoneNumber);
        RalbetiaRestClient.post("me/phone_number/code", null, body, callback, null);
    }

    /**
     * Reply: {"user": {...}} with the number validated.
     */
    public static void validatePhoneNumber(String phoneNumber, String code, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone_number", phoneNumber);
        body.put("code", code);
        RalbetiaRestClient.post("me/phone_number/validate", null, body, callback, null);
    }

    /**
     * Mails a reset link to the account's address. Reply: {"message"}.
     */
    public static void resetUserPasswordEmail(String email, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        RalbetiaRestClient.post("password/lost", null, body, callback, null);
    }

    /**
     * @param token the token of the reset link. Reply: {"message"}.
     */
    public static void resetUserPassword(String password, String passwordConfirmation, String token, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put(HiddenKeys.PASSWORD.value, password);
        body.put(HiddenKeys.PASSWORD_CONFIRMATION.value, passwordConfirmation);
        body.put("token", token);
        RalbetiaRestClient.post("password/reset", null, body, callback, null);
    }

    /**
     * Reply: {"message"}.
     */
    public static void updateUserPassword(String currentPassword, String newPassword, String newPasswordConfirmation, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put(HiddenKeys.CURRENT_PASSWORD.value, currentPassword);
        body.put(HiddenKeys.NEW_PASSWORD.value, newPassword);
        body.put(HiddenKeys.NEW_PASSWORD_CONFIRMATION.value, newPasswordConfirmation);
        RalbetiaRestClient.post("me/password", null, body, callback, null);
    }

    // --------------------------------------------------------------------------------------------
    // Services
    // --------------------------------------------------------------------------------------------

    /**
     * One page from offset. Reply: {"shifts", "shifts_count", "message"}.
     */
    public static void getDriverPastServices(RalbetiaRestClientCallback callback, int offset) {
        getDriverServices("past", offset, callback);
    }

    public static void getDriverNextServices(RalbetiaRestClientCallback callback, int offset) {
        getDriverServices("next", offset, callback);
    }

    public static void getDriverCancelledServices(RalbetiaRestClientCallback callback, int offset) {
        getDriverServices("cancelled", offset, callback);
    }

    /**
     * Reply: {"service_places", "message"}.
     */
    public static void getDriverServiceDetails(int serviceId, RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.get("driver/shifts/" + serviceId + "/places", null, callback, null);
    }

    /**
     * Reply: {"driver_service", "message"}.
     */
    public static void getCurrentDriverService(RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.get("driver/shifts/current", null, callback, null);
    }

    /**
     * Starts the driver's current or next service; the server picks it.
     */
    public static void startDriverService(RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.post("driver/shifts/current/start", null, new HashMap<String, Object>(), callback, null);
    }

    /**
     * Reply: a bare array of nodes, handed over as {"array": [...]}.
     */
    public static void getShiftNodes(int serviceId, RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.get("driver/shifts/" + serviceId + "/nodes", null, callback, null);
    }

    /**
     * Replaces the rest of the service by stops at these nodes. Body: {"nodes": [{"node_id",
     * "requested_seats"}...]}, possibly empty.
     */
    public static void createItineraryPlaces(int serviceId, ArrayList<PBookingNode> shift, RalbetiaRestClientCallback callback) {
        JSONArray nodes = new JSONArray();
        for (PBookingNode bookingNode : shift) {
            Map<String, Object> node = new HashMap<>();
            node.put("node_id", bookingNode.getId());
            node.put("requested_seats", bookingNode.getRequestedSeats());
            nodes.put(new JSONObject(node));
        }
        RalbetiaRestClient.postArray("driver/shifts/" + serviceId + "/itinerary", null, nodes, callback, null);
    }

    // --------------------------------------------------------------------------------------------
    // Itinerary in service (every reply has the shape of getDriverSyncDriverPlaces)
    // --------------------------------------------------------------------------------------------

    /**
     * Reply: {"places", "canceled_reservations", "message"}.
     */
    public static void getDriverSyncDriverPlaces(RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.get("driver/places", null, callback, null);
    }

    /**
     * @param action PARKING_ARRIVAL, PARKING_LEAVE or DEVIATION_CONFIRM
     */
    public static void syncDriverParkingPlace(int placeId, String action, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("action", action);
        postPlaceAction(placeId, body, callback);
    }

    /**
     * A booking stop is done.
     *
     * @param reservations picked-up reservations, each with id, requested_seats and payment_mode
     * @param dropoffIds   reservations dropped off here
     * @param absentIds    reservations whose passengers did not show up
     * @param action       BOOKING_STOP
     */
    public static void syncDriverBookingPlaces(int placeId, List<? extends Map<String, ?>> reservations,
                                               List<Integer> dropoffIds, List<Integer> absentIds,
                                               String action, RalbetiaRestClientCallback callback) {
        JSONArray pickups = new JSONArray();
        for (Map<String, ?> reservation : reservations) {
            pickups.put(new JSONObject(reservation));
        }
        Map<String, Object> body = new HashMap<>();
        body.put("action", action);
        body.put("reservations", pickups);
        body.put("dropoffs", new JSONArray(dropoffIds));
        body.put("absents", new JSONArray(absentIds));
        postPlaceAction(placeId, body, callback);
    }

    /**
     * Drops the reservation's passengers off at the current place, before their planned stop.
     *
     * @param action EARLY_DROPOFF
     */
    public static void syncDriverDropoffNowPlace(int placeId, int reservationId, String action, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("action", action);
        body.put("reservation_id", reservationId);
        postPlaceAction(placeId, body, callback);
    }

    /**
     * Passengers board without a booking at the current place, for a later place.
     */
    public static void driverInsertionPassenger(int currentPlaceId, int dropoffPlaceId, int passengerNumber, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("pickup_place_id", currentPlaceId);
        body.put("dropoff_place_id", dropoffPlaceId);
        body.put("passengers_number", passengerNumber);
        RalbetiaRestClient.post("driver/insertions", null, body, callback, null);
    }

    public static void confirmDriverDeviation(int nextPlaceId, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("next_place_id", nextPlaceId);
        RalbetiaRestClient.post("driver/deviation/confirm", null, body, callback, null);
    }

    /**
     * Reply: {"phone_number"}.
     */
    public static void permanenceContact(RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.get("driver/permanence_contact", null, callback, null);
    }

    /**
     * @param busId           the bus of the service, -1 if unknown
     * @param intervalMillis  the current report interval; reply: {"frequency": <seconds>}
     */
    public static void updateDriverLocation(int busId, Location location, Long intervalMillis, RalbetiaRestClientCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("bus_id", busId);
        body.put("latitude", location.getLatitude());
        body.put("longitude", location.getLongitude());
        body.put("accuracy", location.getAccuracy());
        body.put("speed", location.getSpeed());
        body.put("bearing", location.getBearing());
        body.put("altitude", location.getAltitude());
        body.put("timestamp", new SimpleDateFormat(JSONBase.DATE_FORMAT, Locale.US).format(new Date(location.getTime())));
        body.put("frequency", intervalMillis);
        RalbetiaRestClient.post("driver/locations", null, body, callback, null);
    }

    // --------------------------------------------------------------------------------------------

    private static void getDriverServices(String which, int offset, RalbetiaRestClientCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        RalbetiaRestClient.get("driver/shifts/" + which, params, callback, null);
    }

    private static void postPlaceAction(int placeId, Map<String, Object> body, RalbetiaRestClientCallback callback) {
        RalbetiaRestClient.post("driver/places/" + placeId, null, body, callback, null);
    }
}
