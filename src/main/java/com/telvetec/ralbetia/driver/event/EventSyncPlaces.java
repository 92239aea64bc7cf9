/*
 * Immutable result of a place-sync request. The constructor captures an outcome State, the synced
 * places, the reservations reported as canceled, and a message, error text and REST error code.
 * The getters hand back the same references, so callers share the lists with whoever built the
 * event.
 */
package com.telvetec.ralbetia.driver.event;

import com.telvetec.ralbetia.driver.objects.Place;
import com.telvetec.ralbetia.driver.objects.PlaceReservation;
import com.telvetec.ralbetia.sdk.http.client.RalbetiaRestErrorCode;

import java.util.ArrayList;
import java.util.List;

public class EventSyncPlaces {

    private final State state;
    private final List<Place> places;
    private final ArrayList<PlaceReservation> canceledReservations;
    private final String error;
    private final String message;
    private final RalbetiaRestErrorCode code;

    /**
     * The parameters take message before error, but the fields are assigned by name. Swapping
     * those two arguments at a call site therefore swaps what getMessage and getError return.
     */
    public EventSyncPlaces(State state, final List<Place> places, final List<PlaceReservation> canceledReservations, final String message, final String error, final RalbetiaRestErrorCode code) {
        this.state = state;
        this.places = places;
        // The cast requires the caller to pass an ArrayList or null; any other List implementation
        // throws ClassCastException here, at construction.
        this.canceledReservations = (ArrayList<PlaceReservation>) canceledReservations;
        this.error = error;
        this.code = code;
        this.message = message;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public State getState() {
        return state;
    }

    public String getError() {
        return error;
    }

    public RalbetiaRestErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Outcome category of the request that produced this event, carried alongside the error text,
     * message and code.
     */
    public enum State {
        REQUEST_SUCCESS,
        REQUEST_FAILED,
        REQUEST_TIMEOUT,
        AUTHENTIFICATION_FAILED
    }

    public ArrayList<PlaceReservation> getCanceledReservations() {
        return canceledReservations;
    }
}
