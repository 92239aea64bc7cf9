/*
 * Stand-in for the app's back-end: the drivers' shifts (services), their ordered places (stops) and the reservations
 * between places, kept in the stand-in's state ("shifts", "reservations", "nodes", "locations"), with the transitions
 * of the shift and place calls and their reply shapes. Internal keys of the state that replies leave out:
 * shift.driver_id, place.node_id/done/removed, reservation.pickup_place_id/dropoff_place_id/dropped_at_place_id.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import standin.StandInServer.ApiError;

final class Itinerary {
    private static final Map<String, String> EMPTY_LIST_MESSAGES = Map.of(
            "past", "You have no past services", "next", "You have no upcoming services", "cancelled", "You have no cancelled services");
    private static final Comparator<JsonObject> BY_START = Comparator.comparing(s -> Json.instant(Json.str(s, "start_datetime")));

    private final JsonObject state;

    record Located(JsonObject shift, JsonObject place) {
    }

    Itinerary(JsonObject state) {
        this.state = state;
    }

    // ---- lookups

    private List<JsonObject> shifts() {
        return Json.objects(state, "shifts");
    }

    private List<JsonObject> reservations() {
        return Json.objects(state, "reservations");
    }

    JsonObject shift(int id) {
        return shifts().stream().filter(s -> Json.intOr(s, "id", -1) == id).findFirst()
                .orElseThrow(() -> new ApiError(404, 401, "Unknown service " + id));
    }

    Located locate(int placeId) {
        for (JsonObject shift : shifts()) {
            for (JsonObject place : Json.objects(shift, "places")) {
                if (Json.intOr(place, "id", -1) == placeId) return new Located(shift, place);
            }
        }
        throw new ApiError(404, 401, "Unknown place " + placeId);
    }

    private JsonObject ownShift(int driverId, int shiftId) {
        JsonObject shift = shift(shiftId);
        if (Json.intOr(shift, "driver_id", -1) != driverId) throw new ApiError(404, 401, "Unknown service " + shiftId);
        return shift;
    }

    private Located ownPlace(int driverId, Integer placeId) {
        if (placeId == null) throw new ApiError(400, 401, "A place id is required");
        Located at = locate(placeId);
        if (Json.intOr(at.shift(), "driver_id", -1) != driverId) throw new ApiError(404, 401, "Unknown place " + placeId);
        return at;
    }

    private JsonObject reservation(Integer id) {
        return reservations().stream().filter(r -> id != null && Json.intOr(r, "id", -1) == id).findFirst().orElse(null);
    }

    private JsonObject node(Integer id) {
        return Json.objects(state, "nodes").stream().filter(n -> id != null && Json.intOr(n, "id", -1) == id).findFirst().orElse(null);
    }

    /** The started shift that is not over yet (status VALIDATE), or null. */
    private JsonObject activeShift(int driverId) {
        return shifts().stream().filter(s -> Json.intOr(s, "driver_id", -1) == driverId && Json.is(s, "status", "VALIDATE")
                && Json.bool(s, "is_driver_ready")).findFirst().orElse(null);
    }

    /** The started shift, else the earliest planned one that has not ended yet, or null. */
    private JsonObject currentOrNext(int driverId) {
        JsonObject active = activeShift(driverId);
        if (active != null) return active;
        Instant now = Instant.now();
        return shifts().stream().filter(s -> Json.intOr(s, "driver_id", -1) == driverId
                        && (Json.is(s, "status", "AVAILABLE") || Json.is(s, "status", "WAIT"))
                        && Json.instant(Json.str(s, "end_datetime")).isAfter(now))
                .min(BY_START).orElse(null);
    }

    private static List<JsonObject> remaining(JsonObject shift) {
        return Json.objects(shift, "places").stream().filter(p -> !Json.bool(p, "done") && !Json.bool(p, "removed")).toList();
    }

    private static int indexOf(List<JsonObject> places, Integer placeId) {
        for (int i = 0; placeId != null && i < places.size(); i++) {
            if (Json.intOr(places.get(i), "id", -1) == placeId) return i;
        }
        return -1;
    }

    /** Reservations whose pick-up place belongs to the shift. */
    private List<JsonObject> reservationsOf(JsonObject shift) {
        List<JsonObject> places = Json.objects(shift, "places");
        return reservations().stream().filter(r -> indexOf(places, Json.integer(r, "pickup_place_id")) >= 0).toList();
    }

    private static boolean canceled(JsonObject r) {
        return Json.is(r, "passenger_status", "CANCELED") || String.valueOf(Json.str(r, "status")).startsWith("CANCELED");
    }

    /** Still to be picked up or dropped off. */
    private static boolean pending(JsonObject r) {
        return !canceled(r) && (Json.is(r, "passenger_status", "INITIAL") || Json.is(r, "passenger_status", "ONBOARD"));
    }

    private static int nextId(List<JsonObject> items) {
        return items.stream().mapToInt(o -> Json.intOr(o, "id", 0)).max().orElse(0) + 1;
    }

    /**
     * Started shifts whose end time passed become FINISHED; until then, once all places are done, GET driver/places
     * answers none and a message.
     */
    void endShiftsDue() {
        Instant now = Instant.now();
        for (JsonObject shift : shifts()) {
            if (Json.is(shift, "status", "VALIDATE") && Json.instant(Json.str(shift, "end_datetime")).isBefore(now)) {
                shift.addProperty("status", "FINISHED");
            }
        }
    }

    // ---- services

    /**
     * GET driver/shifts/past|next|cancelled: past (started, finished or ended), next (planned, not ended) or
     * cancelled, paged by offset.
     */
    JsonObject shiftList(int driverId, String which, int offset, int pageSize) {
        Instant now = Instant.now();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shift : shifts()) {
            if (Json.intOr(shift, "driver_id", -1) != driverId) continue;
            boolean past = Json.is(shift, "status", "VALIDATE") || Json.is(shift, "status", "FINISHED")
                    || Json.instant(Json.str(shift, "end_datetime")).isBefore(now);
            String list = Json.is(shift, "status", "CANCEL") ? "cancelled" : past ? "past" : "next";
            if (list.equals(which)) rows.add(shift);
        }
        rows.sort(which.equals("next") ? BY_START : BY_START.reversed());
        JsonArray page = new JsonArray();
        rows.stream().skip(offset).limit(Math.max(1, pageSize)).forEach(s -> page.add(shiftJson(s)));
        JsonObject reply = new JsonObject();
        reply.add("shifts", page);
        reply.addProperty("shifts_count", rows.size());
        reply.addProperty("message", rows.isEmpty() ? EMPTY_LIST_MESSAGES.get(which) : "");
        return reply;
    }

    /** GET driver/shifts/#/places: every place of the service, done ones included. */
    JsonObject serviceDetails(int driverId, int shiftId) {
        JsonObject shift = ownShift(driverId, shiftId);
        List<JsonObject> places = Json.objects(shift, "places").stream().filter(p -> !Json.bool(p, "removed")).toList();
        JsonObject reply = new JsonObject();
        reply.add("service_places", placesJson(shift, places));
        reply.addProperty("message", places.isEmpty() ? "This service has no stops" : "");
        return reply;
    }

    /** GET driver/shifts/current. */
    JsonObject currentService(int driverId) {
        JsonObject shift = currentOrNext(driverId);
        JsonObject reply = new JsonObject();
        reply.add("driver_service", shift == null ? JsonNull.INSTANCE : shiftJson(shift));
        reply.addProperty("message", shift == null ? "You have no service planned" : "");
        return reply;
    }

    /** POST driver/shifts/current/start: the current or next shift starts (status VALIDATE, driver ready). */
    JsonObject startService(int driverId) {
        JsonObject shift = currentOrNext(driverId);
        if (shift == null) throw new ApiError(400, 710, "You have no service to start");
        shift.addProperty("status", "VALIDATE");
        shift.addProperty("is_driver_ready", true);
        JsonObject reply = currentService(driverId);
        reply.addProperty("message", "Your service has started");
        return reply;
    }

    // ---- itinerary

    /** GET driver/places: the remaining places of the started shift; 820 once it is over. */
    JsonObject sync(int driverId) {
        JsonObject shift = activeShift(driverId);
        if (shift == null) throw new ApiError(400, 820, "Your service has ended (no service in progress)");
        return syncReply(shift);
    }

    /** POST driver/places/#: BOOKING_STOP, PARKING_ARRIVAL / PARKING_LEAVE / DEVIATION_CONFIRM, EARLY_DROPOFF. */
    JsonObject placeAction(int driverId, int placeId, JsonObject in) {
        Located at = ownPlace(driverId, placeId);
        JsonObject place = at.place();
        String action = String.valueOf(Json.str(in, "action"));
        switch (action) {
            case "BOOKING_STOP" -> bookingStop(at.shift(), place, in);
            case "PARKING_ARRIVAL" -> {
                place.addProperty("status", "VISITED");
                place.addProperty("can_leave_place", true);
            }
            case "PARKING_LEAVE" -> complete(place);
            case "DEVIATION_CONFIRM" -> confirmDeviation(place);
            case "EARLY_DROPOFF" -> earlyDropoff(at.shift(), place, in);
            default -> throw new ApiError(400, 401, "Unknown action \"" + action + "\"");
        }
        endShiftsDue();
        return syncReply(at.shift());
    }

    private static void complete(JsonObject place) {
        place.addProperty("status", "VISITED");
        place.addProperty("done", true);
    }

    private static void confirmDeviation(JsonObject place) {
        if (Json.is(place, "status", "WAITING_FOR_CONFIRM")) place.addProperty("status", "NOT_VISITED");
    }

    /** BOOKING_STOP: pick-ups (seats and payment mode as sent), drop-offs and absents of the stop; the stop is done. */
    private void bookingStop(JsonObject shift, JsonObject place, JsonObject in) {
        for (JsonObject pickup : Json.objects(in, "reservations")) {
            JsonObject r = reservation(Json.integer(pickup, "id"));
            if (r == null) continue; // unknown ids are ignored: a booking stop must not fail
            r.addProperty("passenger_status", "ONBOARD");
            Integer seats = Json.integer(pickup, "requested_seats");
            if (seats != null && seats > 0) r.addProperty("requested_seats", seats);
            if (Json.str(pickup, "payment_mode") != null) {
                r.add("payment_mode", pickup.get("payment_mode"));
                r.addProperty("has_paid", true);
            }
        }
        for (int id : Json.ints(in, "dropoffs")) {
            JsonObject r = reservation(id);
            if (r == null) continue;
            r.addProperty("passenger_status", "DROPOFF");
            r.add("dropped_at_place_id", place.get("id"));
        }
        complete(place);
        for (int id : Json.ints(in, "absents")) {
            JsonObject r = reservation(id);
            if (r == null) continue;
            r.addProperty("passenger_status", "CANCELED");
            r.addProperty("status", "CANCELED_BY_DRIVER");
            dropIfEmpty(shift, Json.integer(r, "dropoff_place_id"));
        }
    }

    /** EARLY_DROPOFF: the passenger leaves at the current place, and no longer at the planned one. */
    private void earlyDropoff(JsonObject shift, JsonObject place, JsonObject in) {
        JsonObject r = reservation(Json.integer(in, "reservation_id"));
        if (r == null || !reservationsOf(shift).contains(r) || !pending(r)) {
            throw new ApiError(400, 401, "No passenger of reservation " + Json.str(in, "reservation_id") + " is on board");
        }
        r.addProperty("passenger_status", "DROPOFF");
        r.add("dropped_at_place_id", place.get("id"));
        dropIfEmpty(shift, Json.integer(r, "dropoff_place_id"));
    }

    /** A booking stop left with nobody to pick up or drop off is taken out of the itinerary. */
    private void dropIfEmpty(JsonObject shift, Integer placeId) {
        List<JsonObject> places = Json.objects(shift, "places");
        int i = indexOf(places, placeId);
        if (i < 0 || !Json.is(places.get(i), "type", "BOOKING_STOP") || !remaining(shift).contains(places.get(i))) return;
        boolean used = reservationsOf(shift).stream().anyMatch(r -> pending(r)
                && (placeId.equals(Json.integer(r, "pickup_place_id")) || placeId.equals(Json.integer(r, "dropoff_place_id"))));
        if (!used) places.get(i).addProperty("removed", true);
    }

    /** POST driver/insertions: a walk-in reservation from the current place to a later one. */
    JsonObject insertion(int driverId, JsonObject in) {
        Integer seats = Json.integer(in, "passengers_number");
        if (seats == null || seats < 1) throw new ApiError(400, 401, "passengers_number must be at least 1");
        Located pickup = ownPlace(driverId, Json.integer(in, "pickup_place_id"));
        Located dropoff = ownPlace(driverId, Json.integer(in, "dropoff_place_id"));
        JsonObject shift = pickup.shift();
        List<JsonObject> places = Json.objects(shift, "places");
        int from = places.indexOf(pickup.place());
        int to = places.indexOf(dropoff.place());
        if (dropoff.shift() != shift || !remaining(shift).contains(pickup.place()) || !remaining(shift).contains(dropoff.place()) || to <= from) {
            throw new ApiError(400, 401, "The drop-off stop must be a later stop of the same service");
        }
        int[] free = freeSeats(shift, places, reservationsOf(shift));
        int common = Integer.MAX_VALUE;
        for (int k = from; k < to; k++) common = Math.min(common, free[k]);
        if (seats > common) throw new ApiError(400, 401, "Only " + Math.max(0, common) + " seat(s) are free up to that stop");
        addReservation(pickup.place(), dropoff.place(), seats, "INITIAL", "Walk-in");
        JsonObject reply = syncReply(shift);
        reply.addProperty("message", seats + " passenger(s) added");
        return reply;
    }

    private void addReservation(JsonObject pickup, JsonObject dropoff, int seats, String passengerStatus, String firstName) {
        JsonObject customer = new JsonObject();
        customer.addProperty("first_name", firstName);
        customer.addProperty("last_name", "Passenger");
        customer.addProperty("phone_number", "");
        customer.addProperty("pricing_group", "STANDARD");
        customer.add("emergency_contacts", new JsonArray());
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId(reservations()));
        r.add("pickup_place_id", pickup.get("id"));
        r.add("dropoff_place_id", dropoff.get("id"));
        r.addProperty("requested_seats", seats);
        r.addProperty("passenger_status", passengerStatus);
        r.addProperty("status", "VALIDATED");
        r.addProperty("has_paid", true);
        r.add("customer", customer);
        Json.array(state, "reservations").add(r);
    }

    /** GET driver/shifts/#/nodes: the stops a custom itinerary can use, as a bare array. */
    JsonArray nodes(int driverId, int shiftId) {
        ownShift(driverId, shiftId);
        return Json.array(state, "nodes").deepCopy();
    }

    /**
     * POST driver/shifts/#/itinerary: the places after the current one are replaced by booking stops at the nodes
     * sent, in that order; the requested seats become passengers boarding at the current place and leaving at their
     * stop.
     */
    JsonObject customItinerary(int driverId, int shiftId, JsonObject in) {
        JsonObject shift = ownShift(driverId, shiftId);
        List<JsonObject> left = remaining(shift);
        if (left.isEmpty()) throw new ApiError(400, 401, "This service has no current stop");
        List<JsonObject> wanted = Json.objects(in, "nodes");
        for (JsonObject w : wanted) {
            if (node(Json.integer(w, "node_id")) == null) throw new ApiError(400, 401, "Unknown stop " + Json.str(w, "node_id"));
        }
        JsonObject current = left.get(0);
        for (JsonObject replaced : left.subList(1, left.size())) {
            replaced.addProperty("removed", true);
            for (JsonObject r : reservationsOf(shift)) {
                if (pending(r) && (replaced.get("id").equals(r.get("pickup_place_id")) || replaced.get("id").equals(r.get("dropoff_place_id")))) {
                    r.addProperty("passenger_status", "CANCELED");
                    r.addProperty("status", "CANCELED_BY_SYSTEM");
                }
            }
        }
        Instant time = Instant.now();
        if (Json.str(current, "departure_time") != null && Json.instant(Json.str(current, "departure_time")).isAfter(time)) {
            time = Json.instant(Json.str(current, "departure_time"));
        }
        int placeId = shifts().stream().flatMap(s -> Json.objects(s, "places").stream()).mapToInt(p -> Json.intOr(p, "id", 0)).max().orElse(0);
        for (JsonObject w : wanted) {
            time = time.plus(Duration.ofMinutes(10));
            JsonObject place = new JsonObject();
            place.addProperty("id", ++placeId);
            place.addProperty("type", "BOOKING_STOP");
            place.addProperty("node_id", Json.integer(w, "node_id"));
            for (String key : new String[] {"arrival_time", "departure_time", "latest_booking_time"}) place.addProperty(key, Json.date(time));
            place.addProperty("status", "NOT_VISITED");
            Json.array(shift, "places").add(place);
            int seats = Json.intOr(w, "requested_seats", 0);
            if (seats > 0) addReservation(current, place, seats, "ONBOARD", "Passenger");
        }
        shift.addProperty("display_divergent_tab", false);
        JsonObject reply = syncReply(shift);
        reply.addProperty("message", "Your itinerary is ready");
        return reply;
    }

    /** POST driver/locations: records the fix for the bus of the started shift; 820 once that shift is over. */
    JsonObject location(int driverId, JsonObject in, int frequencySeconds) {
        JsonObject shift = activeShift(driverId);
        if (shift == null) throw new ApiError(400, 820, "Your service has ended (no service in progress)");
        JsonObject fix = in.deepCopy();
        fix.addProperty("driver_id", driverId);
        fix.add("shift_id", shift.get("id"));
        fix.add("bus_id", shift.getAsJsonObject("bus").get("id"));
        fix.addProperty("received_at", Json.date(Instant.now()));
        Json.array(state, "locations").add(fix);
        JsonObject reply = new JsonObject();
        reply.addProperty("frequency", frequencySeconds);
        return reply;
    }

    /** POST driver/deviation/confirm: same as DEVIATION_CONFIRM on the place. */
    JsonObject confirmDeviation(int driverId, JsonObject in) {
        Located at = ownPlace(driverId, Json.integer(in, "next_place_id"));
        confirmDeviation(at.place());
        return syncReply(at.shift());
    }

    // ---- replies

    private JsonObject shiftJson(JsonObject shift) {
        JsonObject out = Json.copyWithout(shift, "places", "driver_id");
        out.addProperty("is_driver_ready", Json.bool(shift, "is_driver_ready"));
        out.addProperty("display_divergent_tab", Json.bool(shift, "display_divergent_tab"));
        return out;
    }

    /** The shape of GET driver/places: remaining places in order (first = current), cancelled reservations, message. */
    private JsonObject syncReply(JsonObject shift) {
        List<JsonObject> left = remaining(shift);
        JsonArray canceled = new JsonArray();
        for (JsonObject r : reservationsOf(shift)) {
            if (canceled(r)) canceled.add(reservationJson(r, "PICKUP"));
        }
        JsonObject reply = new JsonObject();
        reply.add("places", placesJson(shift, left));
        reply.add("canceled_reservations", canceled);
        reply.addProperty("message", left.isEmpty() ? "All stops are served: your service is over" : "");
        return reply;
    }

    /** Free seats on leaving each place of the shift (index as in its "places"). */
    private static int[] freeSeats(JsonObject shift, List<JsonObject> places, List<JsonObject> reservations) {
        int[] free = new int[places.size()];
        Arrays.fill(free, Json.intOr(shift.getAsJsonObject("bus"), "capacity", 8));
        for (JsonObject r : reservations) {
            if (canceled(r)) continue;
            int from = indexOf(places, Json.integer(r, "pickup_place_id"));
            int to = indexOf(places, Json.integer(r, r.has("dropped_at_place_id") ? "dropped_at_place_id" : "dropoff_place_id"));
            for (int k = from; k < (to < 0 ? places.size() : to); k++) free[k] -= Json.intOr(r, "requested_seats", 1);
        }
        return free;
    }

    private JsonArray placesJson(JsonObject shift, List<JsonObject> which) {
        List<JsonObject> places = Json.objects(shift, "places");
        List<JsonObject> reservations = reservationsOf(shift);
        int[] free = freeSeats(shift, places, reservations);
        List<JsonObject> left = remaining(shift);
        int current = left.isEmpty() ? places.size() : places.indexOf(left.get(0));
        JsonArray out = new JsonArray();
        for (JsonObject place : which) {
            int i = places.indexOf(place);
            int common = free[i]; // seats free all the way from the current place to this one
            for (int k = current; k < i; k++) common = Math.min(common, free[k]);
            out.add(placeJson(place, reservations, free[i], common));
        }
        return out;
    }

    private JsonObject placeJson(JsonObject place, List<JsonObject> reservations, int available, int common) {
        JsonObject out = Json.copyWithout(place, "node_id", "done", "removed");
        JsonElement id = place.get("id");
        JsonObject node = node(Json.integer(place, "node_id"));
        out.add("node", node == null ? JsonNull.INSTANCE : node.deepCopy());
        out.addProperty("is_parking", Json.is(place, "type", "PARKING"));
        out.addProperty("is_already_visited", Json.is(place, "status", "VISITED"));
        out.addProperty("can_leave_place", Json.bool(place, "can_leave_place"));
        out.addProperty("available_seats", Math.max(0, available));
        out.addProperty("common_available_seats", Math.max(0, common));
        Json.putIfAbsent(out, "extras_access", access(false, 0));
        Json.putIfAbsent(out, "extra_travel_number", new JsonPrimitive(0));
        JsonArray toPickup = new JsonArray(), toDropoff = new JsonArray();
        JsonArray pickups = new JsonArray(), dropoffs = new JsonArray(), absents = new JsonArray();
        for (JsonObject r : reservations) {
            boolean pickupHere = id.equals(r.get("pickup_place_id"));
            String passenger = String.valueOf(Json.str(r, "passenger_status"));
            if (pickupHere && !canceled(r) && passenger.equals("INITIAL")) toPickup.add(reservationJson(r, "PICKUP"));
            if (id.equals(r.get("dropoff_place_id")) && pending(r)) toDropoff.add(reservationJson(r, "DROPOFF"));
            if (pickupHere && (passenger.equals("ONBOARD") || passenger.equals("DROPOFF"))) pickups.add(reservationJson(r, "PICKUP"));
            if (id.equals(r.get("dropped_at_place_id")) && passenger.equals("DROPOFF")) dropoffs.add(reservationJson(r, "DROPOFF"));
            if (pickupHere && Json.is(r, "status", "CANCELED_BY_DRIVER")) absents.add(reservationJson(r, "PICKUP"));
        }
        JsonArray all = new JsonArray(); // what is left to do here, or what was done here once the place is done
        all.addAll(Json.bool(place, "done") ? pickups : toPickup);
        all.addAll(Json.bool(place, "done") ? dropoffs : toDropoff);
        out.add("reservations", all);
        out.add("to_pickup", toPickup);
        out.add("to_dropoff", toDropoff);
        out.add("pickups", pickups);
        out.add("dropoffs", dropoffs);
        out.add("absents", absents);
        return out;
    }

    private JsonObject reservationJson(JsonObject r, String placeType) {
        JsonObject out = Json.copyWithout(r, "pickup_place_id", "dropoff_place_id", "dropped_at_place_id");
        out.addProperty("place_type", placeType);
        JsonObject pickup = locate(Json.intOr(r, "pickup_place_id", -1)).place();
        JsonObject node = node(Json.integer(pickup, "node_id"));
        out.add("pickup_node", node == null ? JsonNull.INSTANCE : node.deepCopy());
        Json.putIfAbsent(out, "initial_pickup_time", pickup.get("arrival_time"));
        Json.putIfAbsent(out, "has_paid", new JsonPrimitive(true));
        Json.putIfAbsent(out, "payment_mode", JsonNull.INSTANCE);
        Json.putIfAbsent(out, "price", new JsonPrimitive(-1));
        Json.putIfAbsent(out, "comment", new JsonPrimitive(""));
        Json.putIfAbsent(out, "is_fresh_customer", new JsonPrimitive(false));
        Json.putIfAbsent(out, "extras_access", access(false, 0));
        Json.putIfAbsent(out, "discount_info", new JsonArray());
        return out;
    }

    private static JsonObject access(boolean isAccess, int wheelchairs) {
        JsonObject access = new JsonObject();
        access.addProperty("is_access", isAccess);
        access.addProperty("wheelchair_number", wheelchairs);
        return access;
    }
}
