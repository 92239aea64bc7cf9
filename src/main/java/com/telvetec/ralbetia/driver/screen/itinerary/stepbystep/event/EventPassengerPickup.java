package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event;

import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;

import org.greenrobot.eventbus.EventBus;

public class EventPassengerPickup {
    public final State state;
    public static JSONPlaceReservation reservation;

    /**
     * reservation is static, so every construction, including the factories passing null, replaces
     * the value seen through all instances; post sets it to the reservation it is given.
     */
    public EventPassengerPickup(State state, JSONPlaceReservation reservation) {
        this.state = state;
        EventPassengerPickup.reservation = reservation;
    }

    public static EventPassengerPickup newEventCliked() {
        return new EventPassengerPickup(State.CLICK, null);
    }

    public static EventPassengerPickup newEventUnclicked() {
        return new EventPassengerPickup(State.UNCLICK, null);
    }

    public static EventPassengerPickup newEventActionsDone() {
        return new EventPassengerPickup(State.DONE, null);
    }

    public void post(JSONPlaceReservation placeReservation) {
        reservation = placeReservation;
        EventBus.getDefault().post(this);
    }

    public enum State {
        CLICK, UNCLICK, DONE,
    }
}
