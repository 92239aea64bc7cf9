/*
 * Holds the driver's current shift and stop state in static fields, and converts between server
 * JSON models, app place objects and the strings used to pass them in extras. getFirstPlace
 * records the current place, which dropoffNow later reports against. postBookingPlace either sends
 * a booking stop's pickups, dropoffs and absences to the server or, without a callback, keeps it
 * as the stored place that removePickupAction and removeAbsentAction then edit. Because this state
 * is static, every caller shares it and it lasts until cleared, for example by endDivergentShift
 * or Helper.logOut.
 */
package com.telvetec.ralbetia.driver.utility;

import com.telvetec.ralbetia.driver.objects.BookingPlace;
import com.telvetec.ralbetia.driver.objects.ParkingPlace;
import com.telvetec.ralbetia.driver.objects.Place;
import com.telvetec.ralbetia.driver.objects.PlaceReservation;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientCallback;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClientRequest;
import com.telvetec.ralbetia.sdk.http.json.model.JSONResponseGetSyncDriverPlaces;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;

import io.ralbetia.models.frontend.PBookingNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlacesHelper {

    /**
     * Bookings of the current shift; getShiftRequestedSeats sums their seats and endDivergentShift
     * empties the list.
     */
    public static ArrayList<PBookingNode> shift = new ArrayList<>();
    /**
     * Replaced by getPlaces on each call, so lists returned earlier are not updated.
     */
    public static ArrayList<Place> places = new ArrayList<>();

    /**
     * Set only by getFirstPlace; dropoffNow needs it to be non-null.
     */
    private static Place mCurrentPlace;
    /**
     * Booking stop kept by postBookingPlace when no callback was given.
     */
    private static BookingPlace mSavedLocalPlace;

    public static Place getCurrentPlace() {
        return mCurrentPlace;
    }

    private static void setCurrentPlace(Place place) {
        mCurrentPlace = place;
    }

    public static int getShiftRequestedSeats() {
        int numberOfSeats = 0;
        for (PBookingNode booking : shift) {
            // For example, bookings for 2 and 3 seats give 5, and an empty shift gives 0.
            numberOfSeats += booking.getRequestedSeats();
        }

        return numberOfSeats;
    }

    public static List<Place> getPlaces(final JSONResponseGetSyncDriverPlaces responseGetSyncDriverPlaces) {
        // A new list on each call, so the result holds only this response's places, in the order
        // the server gave them.
        places = new ArrayList<>();
        List<JSONPlace> jsonPlaces = responseGetSyncDriverPlaces.getPlaces();

        for (JSONPlace jsonPlace : jsonPlaces) {
            Place place = new Place(jsonPlace);
            places.add(place);
        }
        return places;
    }

    public static List<Place> getNextPlaces(List<Place> places) {
        List<Place> nextPlaces = new ArrayList<>(places);
        // Copies before removing, so the caller's list is untouched; the list must hold at least
        // one place, or remove(0) throws IndexOutOfBoundsException.
        nextPlaces.remove(0);
        return nextPlaces;
    }

    public static ArrayList<BookingPlace> getBookingPlaces(List<Place> places) {
        ArrayList<BookingPlace> result = new ArrayList<>();
        if (places != null) {
            for (Place place : places) {
                // Only booking stops are kept and other types, such as parking, are skipped; a
                // null list gives an empty result.
                if (place.getType() == JSONPlace.Type.BOOKING_STOP) {
                    BookingPlace bookingPlace = new BookingPlace(place);
                    result.add(bookingPlace);
                }

            }
        }
        return result;
    }

    public static ArrayList<PlaceReservation> getFreeBookings(List<PlaceReservation> reservations) {
        ArrayList<PlaceReservation> freeBookings = new ArrayList<>();
        for (PlaceReservation reservation : reservations) {
            // Keeps the reservations whose getHasPaid() is true; getBookingsToPay returns the
            // rest, so together the two split a list.
            if (reservation.getHasPaid()) {
                freeBookings.add(reservation);
            }
        }
        return freeBookings;
    }

    public static ArrayList<PlaceReservation> getBookingsToPay(List<PlaceReservation> bookings) {
        ArrayList<PlaceReservation> bookingsToPay = new ArrayList<>();
        for (PlaceReservation booking : bookings) {
            if (!booking.getHasPaid()) {
                bookingsToPay.add(booking);
            }
        }
        return bookingsToPay;
    }

    public static List<PlaceReservation> getCanceledReservations(List<JSONPlaceReservation> jsonPlaceReservations) {
        ArrayList<PlaceReservation> placeReservations = new ArrayList<>();
        // Wraps every JSON reservation in a PlaceReservation, with no filtering by state.
        for (JSONPlaceReservation placeReservation : jsonPlaceReservations) {
            placeReservations.add(new PlaceReservation(placeReservation));
        }
        return placeReservations;
    }

    public static ArrayList<JSONPlaceReservation> formatListReservationsToJSON(List<String> reservations) {
        ArrayList<JSONPlaceReservation> jsonReservations = new ArrayList<>();
        // Each string becomes a JSONPlaceReservation, the reverse of
        // formatListReservationsToString.
        for (String reservation : reservations) {
            jsonReservations.add(new JSONPlaceReservation(reservation));
        }
        return jsonReservations;
    }

    public static ArrayList<String> formatListReservationsToString(List<PlaceReservation> placeReservations) {
        ArrayList<String> reservations = new ArrayList<>();
        if (placeReservations != null) {
            for (PlaceReservation placeReservation : placeReservations) {
                // Serialises each reservation's json field so the list can go into an extra; a
                // null list gives an empty one.
                reservations.add(placeReservation.json.toString());
            }
        }
        return reservations;
    }

    public static ArrayList<String> formatToStringBookingPlacesForExtra(List<BookingPlace> bookingPlaces) {
        ArrayList<String> jsonPlaces = new ArrayList<>();
        for (BookingPlace bookingPlace : bookingPlaces) {
            // formatBookingPlacesList rebuilds BookingPlace objects from these strings.
            jsonPlaces.add(bookingPlace.jsonPlace.toString());
        }
        return jsonPlaces;
    }

    public static ArrayList<BookingPlace> formatBookingPlacesList(ArrayList<String> string) {
        ArrayList<BookingPlace> bookingPlaces = new ArrayList<>();
        for (String stringJson : string) {
            bookingPlaces.add(new BookingPlace(stringJson));
        }
        return bookingPlaces;
    }

    public static String getMessage(final JSONResponseGetSyncDriverPlaces responseGetSyncDriverPlaces) {
        return responseGetSyncDriverPlaces.getMessage();
    }

    public static Place getFirstPlace(List<Place> places) {
        // Only the first place is examined. A parking place or a booking stop becomes the current
        // place and is returned wrapped in the matching type; any other type returns null and
        // leaves the current place unchanged. An empty list throws.
        if (places.get(0).getType() == JSONPlace.Type.PARKING) {
            setCurrentPlace(places.get(0));
            return new ParkingPlace(places.get(0));
        } else if (places.get(0).getType() == JSONPlace.Type.BOOKING_STOP) {
            setCurrentPlace(places.get(0));
            return new BookingPlace(places.get(0));
        }
        return null;
    }

    public static BookingPlace getStoredPlace() {
        return mSavedLocalPlace;
    }

    public static void clearStoredPlace() {
        mSavedLocalPlace = null;
    }

    public static void postBookingPlace(BookingPlace place, RalbetiaRestClientCallback callback) {
        List<HashMap<String, Object>> reservationValues = new ArrayList<>();
        List<Integer> dropoffsId = new ArrayList<>();
        List<Integer> absentsId = new ArrayList<>();

        // Pickups are sent with payment mode, seats and id; dropoffs and absents are sent by id
        // only.
        if (place.getPickups() != null) {
            for (PlaceReservation pickup : place.getPickups()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("payment_mode", pickup.getPaymentMode());
                map.put("requested_seats", pickup.getRequestedSeats());
                map.put("id", pickup.getId());
                reservationValues.add(map);
            }
        }
        if (place.getDropoffs() != null) {
            for (PlaceReservation dropoff : place.getDropoffs()) {
                dropoffsId.add(dropoff.getId());
            }
        }
        if (place.getAbsents() != null) {
            for (PlaceReservation absent : place.getAbsents()) {
                absentsId.add(absent.getId());
            }
        }

        if (callback != null) {
            // Sends the collected values with the booking stop action value; the reply goes to
            // callback.
            RalbetiaRestClientRequest.syncDriverBookingPlaces(
                    place.getId(),
                    reservationValues,
                    dropoffsId,
                    absentsId,
                    Place.Action.BOOKING_STOP.getValue(),
                    callback
            );
        } else {
            // without a callback the place is kept locally, marked visited, instead of being sent
            place.setIsAlreadyVisited(true);
            mSavedLocalPlace = place;
        }
    }

    public static void removePickupAction(PlaceReservation placeReservation) {
        // Edits the stored place, so postBookingPlace must have run without a callback first;
        // otherwise mSavedLocalPlace is null.
        mSavedLocalPlace.removePickup(placeReservation);
    }

    public static void removeAbsentAction(PlaceReservation placeReservation) {
        mSavedLocalPlace.removeAbsent(placeReservation);
    }

    public static void modifyPassengerNumber(PlaceReservation placeReservation, int numberOfPassenger) {
        // Changes the reservation object in place; nothing is sent to the server.
        placeReservation.setRequestedSeats(numberOfPassenger);
    }

    public static void dropoffNow(PlaceReservation placeReservation, RalbetiaRestClientCallback callback) {
        // Reports the early dropoff against the current place set by getFirstPlace.
        RalbetiaRestClientRequest.syncDriverDropoffNowPlace(
                mCurrentPlace.getId(),
                placeReservation.getId(),
                Place.Action.EARLY_DROPOFF.getValue(),
                callback);

    }

    public static void endDivergentShift() {
        // Emptying the shared shift makes getShiftRequestedSeats return 0 until new bookings are
        // added.
        shift.clear();
        SharedPrefUtils.clearDisplayDivergentTab();

    }
}
