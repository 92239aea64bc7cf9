/*
 * Extends Place with lists that follow each reservation through one stop: those still to pick up
 * or drop off, and those already picked up, dropped off or marked absent. The constructors fill
 * the to-pick-up and to-drop-off lists, either from JSON or as copies of another Place's lists.
 * The picked-up, dropped-off and absent lists stay null until their setters run. Undoing a pickup
 * or an absence moves the reservation back into toPickup, so it is offered again.
 */
package com.telvetec.ralbetia.driver.objects;

import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;

import java.util.ArrayList;
import java.util.List;

public class BookingPlace extends Place {

    private ArrayList<PlaceReservation> pickups; // reservations which have been picked up.
    private ArrayList<PlaceReservation> dropoffs; // reservations which have been dropped off.
    private ArrayList<PlaceReservation> absents; // reservations that are not present.
    private ArrayList<PlaceReservation> toPickup; // reservations that need to be picked on.
    private ArrayList<PlaceReservation> toDropoff; // reservations which have not been dropped off.

    public BookingPlace(JSONPlace place) {
        super(place);

        this.id = place.getId();
        this.toPickup = getList(place.getToPickup());
        this.toDropoff = getList(place.getToDropoff());
    }
    public BookingPlace(Place place) {
        super(place);

        this.id = place.getId();
        // super(place) shares the source place's lists; replacing them with new ArrayLists means
        // adding or removing entries here leaves the source's lists untouched.
        this.toPickup = new ArrayList<PlaceReservation>(place.getToPickup());
        this.toDropoff = new ArrayList<PlaceReservation>(place.getToDropoff());
    }

    /**
     * Place(String) does not build the reservation lists, so the JSON is parsed a second time here
     * to fill them.
     */
    public BookingPlace(String place) {
        super(place);

        JSONPlace placeAux = new JSONPlace(place);

        this.toPickup = getList(placeAux.getToPickup());
        this.toDropoff = getList(placeAux.getToDropoff());

    }

    @Override
    public List<PlaceReservation> getPickups() {
        // Returns null until setPickups has been called.
        return pickups;
    }

    public List<PlaceReservation> getDropoffs() {
        return dropoffs;
    }

    public List<PlaceReservation> getAbsents() {
        return absents;
    }

    @Override
    public List<PlaceReservation> getToPickup() {
        return toPickup;
    }

    @Override
    public List<PlaceReservation> getToDropoff() {
        return toDropoff;
    }

    @Override
    public ArrayList<PlaceReservation> getList(List<JSONPlaceReservation> json) {
        ArrayList<PlaceReservation> placeReservations = new ArrayList<PlaceReservation>();

        if( json != null )
            for( JSONPlaceReservation place : json )
                placeReservations.add(new PlaceReservation(place));

        return placeReservations;
    }

    @Override
    public void setPickups(List<PlaceReservation> pickups) {

        //If pickups is null it is instantiated
        if( this.pickups == null )
            this.pickups = new ArrayList<>(pickups);
        else
            for( PlaceReservation pickup : pickups )
                this.pickups.add(pickup);

    }

    /**
     * Unlike setPickups and setAbsents, this replaces the whole list on every call.
     */
    public void setDropoffs(List<PlaceReservation> dropoffs) {
        this.dropoffs = new ArrayList<>(dropoffs);
    }

    public void setAbsents(List<PlaceReservation> absents) {

        //If absents is null it is instantiated
        if( this.absents == null )
            this.absents = new ArrayList<>(absents);
        else
            for( PlaceReservation absent : absents )
                this.absents.add(absent);

    }

    /**
     * Each List.remove(Object) drops only the first element that is equal to the given
     * reservation, by PlaceReservation's equals.
     */
    public void removeToPickup(List<PlaceReservation> pickups) {

        PlaceReservation pickup;

        for( int i = 0; i < pickups.size(); i++ ) {
            pickup = pickups.get(i);
            toPickup.remove(pickup);
        }

    }

    public void removeToDropoff() {

        // We mark everyone as having been dropped off.
        toDropoff.clear();
    }

    /**
     * setPickups must have run first. The reservation put back is a new object rebuilt from its
     * json, not the instance removed from pickups.
     */
    public void removePickup(PlaceReservation reservation) {

        //Nullify the paymentMode
        reservation.setPaymentMode(null);

        //Remove pickups and add it to toPickup
        pickups.remove(reservation);
        toPickup.add(new PlaceReservation(reservation.json));

    }

    /**
     * setAbsents must have run first; the same reservation object goes back into toPickup.
     */
    public void removeAbsent(PlaceReservation reservation) {

        //Remove absent and add it to toPickup
        absents.remove(reservation);
        toPickup.add(reservation);

    }

}
