/*
 * Driver-side model of one stop on a route. It can be built from a JSONPlace object or its JSON
 * text, copied from another Place, or restored from a Parcel. It keeps the source JSONPlace along
 * with values copied out of it: times, status, type, node, seat counts, access flag and
 * reservation lists. Visited state is read from and written to status. writeToParcel and the
 * Parcel constructor must stay in the same order. Action holds the string values for stop events.
 */
package com.telvetec.ralbetia.driver.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvetec.ralbetia.sdk.http.json.model.JSONNode;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlace;
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Place implements Parcelable {

    /**
     * Package-private, so BookingPlace in the same package assigns these fields directly.
     */
    int id;
    public JSONPlace jsonPlace;
    List<PlaceReservation> toPickup;
    List<PlaceReservation> toDropoff;
    List<PlaceReservation> pickups;
    DateTime arrival_time;
    DateTime departure_time;
    DateTime latest_booking_time;
    JSONNode node;
    JSONPlace.Status status; //To know if a Place is already visited
    JSONPlace.Type  type;
    /**
     * Only the constructors and the parcel use this field; isAlreadyVisited() reads status
     * instead.
     */
    boolean isAlreadyVisited;
    boolean canLeavePlace;
    int commonAvailableSeats;
    int availableSeats;
    boolean isAccess;

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public Place( JSONPlace jsonPlace ) {
        this.jsonPlace = jsonPlace;

        this.node = jsonPlace.getNode();
        this.status = jsonPlace.getStatus();
        this.canLeavePlace = jsonPlace.canLeavePlace();
        this.isAlreadyVisited = jsonPlace.isParkingAlreadyVisited();
        // Joda's DateTime(Object) converts the JSON value, and it treats a null argument as the
        // current time.
        this.arrival_time = new DateTime(jsonPlace.getArrivalTime());
        this.id = jsonPlace.getId();
        this.type = jsonPlace.getType();
        this.departure_time = new DateTime(jsonPlace.getDepartureTime());
        this.latest_booking_time = new DateTime(jsonPlace.getLastBookingTime());
        this.toDropoff = getList(jsonPlace.getToDropoff());
        this.toPickup = getList(jsonPlace.getToPickup());
        this.commonAvailableSeats = jsonPlace.getCommonAvailableSeats();
        this.availableSeats = jsonPlace.getAvailableSeats();
        // When there is no extra access data, isAccess keeps its default of false.
        if(jsonPlace.getExtraAccess() != null){
            this.isAccess= jsonPlace.getExtraAccess().getIsAccess();
        }
    }
    /**
     * The JSONPlace and both reservation lists are shared with the source place, not copied. type
     * and pickups are left unset here.
     */
    public Place( Place place ) {
        this.jsonPlace = place.getJSON();

        this.node = place.getNode();
        this.status = place.getStatus();
        this.canLeavePlace = place.getCanLeavePlace();
        this.isAlreadyVisited = place.isAlreadyVisited();
        this.arrival_time = new DateTime(place.getArrivalTime());
        this.id = place.getId();
        this.departure_time = new DateTime(place.getDepartureTime());
        this.latest_booking_time = new DateTime(place.getLatestBookingTime());
        this.toDropoff = place.getToDropoff();
        this.toPickup = place.getToPickup();
        this.commonAvailableSeats = place.getCommonAvailableSeats();
        this.availableSeats = place.getAvailableSeats();
        this.isAccess = place.isAccess();
    }

    /**
     * This overload takes a Place argument, so it does not override Object.toString(). It joins
     * the argument's values with no separators.
     */
    public String toString(Place place) {

        StringBuffer contents = new StringBuffer();
        contents.append( place.getJSON().toString() );
        contents.append( place.getNode() );
        contents.append( place.getStatus() );
        contents.append( place.getCanLeavePlace() );
        contents.append( place.isAlreadyVisited() );
        contents.append( place.getArrivalTime() );
        contents.append( place.getId() );
        contents.append( place.getDepartureTime() );
        contents.append( place.getLatestBookingTime() );
        contents.append( place.getCommonAvailableSeats() );
        contents.append( place.getAvailableSeats() );
        contents.append( place.isAccess() );

        return contents.toString();
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. status, type and the three
     * times are not in the parcel and stay null after restoring.
     */
    protected Place(Parcel in) {
        jsonPlace = new JSONPlace(in.readString());
        id = in.readInt();
        toPickup = in.createTypedArrayList(PlaceReservation.CREATOR);
        toDropoff = in.createTypedArrayList(PlaceReservation.CREATOR);
        pickups = in.createTypedArrayList(PlaceReservation.CREATOR);
        node = in.readParcelable(JSONNode.class.getClassLoader());
        canLeavePlace = in.readByte() != 0;
        isAlreadyVisited = in.readByte() != 0;
        commonAvailableSeats = in.readInt();
        availableSeats = in.readInt();
        isAccess = in.readByte() != 0;

    }

    /**
     * Unlike Place(JSONPlace), this leaves toPickup and toDropoff null; BookingPlace(String) fills
     * them afterwards.
     */
    public Place( String place ) {
        this.jsonPlace = new JSONPlace(place);

        this.node = jsonPlace.getNode();
        this.status = jsonPlace.getStatus();
        this.canLeavePlace = jsonPlace.canLeavePlace();
        this.isAlreadyVisited = jsonPlace.isParkingAlreadyVisited();
        this.arrival_time = new DateTime(jsonPlace.getArrivalTime());
        this.id = jsonPlace.getId();
        this.type = jsonPlace.getType();
        this.departure_time = new DateTime(jsonPlace.getDepartureTime());
        this.latest_booking_time = new DateTime(jsonPlace.getLastBookingTime());
        this.commonAvailableSeats = jsonPlace.getCommonAvailableSeats();
        this.availableSeats = jsonPlace.getAvailableSeats();
        if(jsonPlace.getExtraAccess() != null){
            this.isAccess= jsonPlace.getExtraAccess().getIsAccess();
        }
    }

    /**
     * The argument must not be null. One PlaceReservation is built per entry, in the same order.
     */
    public List<PlaceReservation> getList( List<JSONPlaceReservation> jsonPlaceReservations )
    {
        List<PlaceReservation> placeReservations = new ArrayList<PlaceReservation>();

        for( int i = 0; i < jsonPlaceReservations.size(); i++ )
            placeReservations.add(new PlaceReservation(jsonPlaceReservations.get(i)));

        return placeReservations;
    }

    public JSONNode getNode() { return node; }
    public JSONPlace getJSON() { return jsonPlace; }
    public JSONPlace.Status getStatus() { return status; }
    public DateTime getArrivalTime() { return arrival_time; }
    public int getId() { return id; }
    public JSONPlace.Type getType() { return type; };
    public DateTime getDepartureTime() { return departure_time; }
    public DateTime getLatestBookingTime() { return latest_booking_time; }
    public List<PlaceReservation> getToPickup() { return toPickup; }
    public List<PlaceReservation> getPickups() { return pickups; }
    public List<PlaceReservation> getToDropoff() { return toDropoff; }
    public boolean isAccess() { return isAccess; }
    public int getCommonAvailableSeats() { return commonAvailableSeats; }
    public int getAvailableSeats() { return availableSeats; }

    public boolean getCanLeavePlace() {
        return canLeavePlace;
    }

    /**
     * Derived from status, so it stays in step with setIsAlreadyVisited.
     */
    public boolean isAlreadyVisited() {
        return (getStatus() == JSONPlace.Status.VISITED);
    }

    /**
     * Only status changes; the isAlreadyVisited field keeps its constructor value.
     */
    public void setIsAlreadyVisited( boolean isAlreadyVisited ) {
        if( isAlreadyVisited )
            status = JSONPlace.Status.VISITED;
        else
            status = JSONPlace.Status.NOT_VISITED;
    }

    /**
     * Replaces any earlier list with a copy of the argument.
     */
    public void setPickups(final List<PlaceReservation> pickups){
        this.pickups = new ArrayList<>(pickups);
    }

    public boolean isWaitingForConfirm() {
        return (this.getStatus() == JSONPlace.Status.WAITING_FOR_CONFIRM);
    }

    public boolean isParking() {
        return (this.getType() == JSONPlace.Type.PARKING);
    }

    /**
     * Sums requested seats rather than counting reservations: two reservations for 2 and 1 seats
     * give 3, and an empty list gives 0.
     */
    public int getTotalPickupPassengers() {
        int result = 0;

        for (PlaceReservation i : this.getToPickup()) {
            result += i.getRequestedSeats();
        }

        return result;
    }


    /**
     * Same sum as above, over the reservations still to drop off.
     */
    public int getTotalDropoffPassengers() {
        int result = 0;

        for (PlaceReservation i : this.getToDropoff()) {
            result += i.getRequestedSeats();
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * jsonPlace is written as its JSON text and parsed again when read back. Any field added here
     * must also be read at the same position in Place(Parcel).
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString(jsonPlace.toString());
        dest.writeInt(id);
        dest.writeTypedList(toPickup);
        dest.writeTypedList(toDropoff);
        dest.writeTypedList(pickups);
        dest.writeParcelable(node, flags);
        dest.writeByte((byte) (canLeavePlace ? 1 : 0));
        dest.writeByte((byte) (isAlreadyVisited ? 1 : 0));
        dest.writeInt(commonAvailableSeats);
        dest.writeInt(availableSeats);
        dest.writeByte((byte) (isAccess ? 1 : 0));
    }

    /**
     * DEVIATION's value is "DEVIATION_CONFIRM", which differs from its name, so use getValue()
     * rather than name() for the string.
     */
    public enum Action {
        PARKING_LEAVE("PARKING_LEAVE"),
        PARKING_ARRIVAL("PARKING_ARRIVAL"),
        BOOKING_STOP("BOOKING_STOP"),
        EARLY_DROPOFF("EARLY_DROPOFF"),
        DEVIATION("DEVIATION_CONFIRM"),
        ;

        private final String value;

        Action(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
