/*
 * Holds one driver-side reservation copied from a JSONPlaceReservation, or from its string form,
 * into mutable properties. A missing type falls back to PICKUP and a missing status falls back to
 * VALIDATED, and the source object is kept in json. Reduction profiles arrive as a raw JSONArray
 * and are turned into PReductionInfo objects at construction. The class is Parcelable, so
 * writeToParcel and the Parcel constructor must visit the same fields in the same order, with
 * enums sent as ordinals and booleans as single bytes.
 */
package com.telvetec.ralbetia.driver.objects

import android.os.Parcel
import android.os.Parcelable
import com.telvetec.ralbetia.sdk.http.json.model.JSONAccess
import com.telvetec.ralbetia.sdk.http.json.model.JSONNode
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONDriverReservationStatus
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceCustomer
import com.telvetec.ralbetia.sdk.http.json.model.driver.JSONPlaceReservation
import io.ralbetia.models.backend.PReductionInfo
import io.ralbetia.models.backend.parameters.modules.customfields.PCustomerBookingCustomField
import org.json.JSONArray

/**
 * The no-argument form leaves placeType, customer, status and json unset, so reading any of them
 * throws until a secondary constructor or caller assigns it.
 */
class PlaceReservation(): Parcelable {
    /**
     * Stays -1 until a constructor copies the value from JSON; requestedSeats and price follow the
     * same rule.
     */
    var id: Int = -1
    lateinit var placeType: JSONPlaceReservation.Type
    lateinit var customer: JSONPlaceCustomer
    var isNewCustomer: Boolean = false
    var requestedSeats: Int = -1
    var pickupNode: JSONNode? = null
    var access: JSONAccess? = null
    var hasPaid: Boolean = false
    /**
     * Neither JSON constructor assigns this; within this class it is only restored by the Parcel
     * constructor.
     */
    var paymentMode: String? = null
    var price: Float = -1f
    var comment: String = ""
    lateinit var status: JSONDriverReservationStatus.Status
    lateinit var json: JSONPlaceReservation
    var customFields: ArrayList<PCustomerBookingCustomField>? = null
    var reductionProfiles: ArrayList<PReductionInfo>? = null


    /**
     * Copies every field from an already parsed reservation, filling null type and status with
     * their defaults.
     */
    constructor(json: JSONPlaceReservation) : this() {
        this.id = json.id
        this.placeType = json.type ?: JSONPlaceReservation.Type.PICKUP
        this.customer = json.customer
        this.isNewCustomer = json.isCustomerNew
        this.requestedSeats = json.requestedSeats
        this.pickupNode = json.pickupNode
        this.access = json.access
        this.hasPaid = json.hasPaid
        this.price = json.price
        this.comment = json.comment
        // A missing status falls back to VALIDATED.
        this.status = json.status ?: JSONDriverReservationStatus.Status.VALIDATED
        this.customFields = json.customFields
        this.reductionProfiles = formatToArrayList(json.reductionProfiles)
        this.json = json
    }

    /**
     * Parses the string into a JSONPlaceReservation first, then does the same copy as the other
     * constructor, so both must be kept in step when fields are added.
     */
    constructor(placeReservation: String) : this() {
        val json = JSONPlaceReservation(placeReservation)
        this.id = json.id
        this.placeType = json.type ?: JSONPlaceReservation.Type.PICKUP
        this.customer = json.customer
        this.isNewCustomer = json.isCustomerNew
        this.requestedSeats = json.requestedSeats
        this.pickupNode = json.pickupNode
        this.access = json.access
        this.hasPaid = json.hasPaid
        this.price = json.price
        this.comment = json.comment
        this.status = json.status ?: JSONDriverReservationStatus.Status.VALIDATED
        this.customFields = json.customFields
        this.reductionProfiles = formatToArrayList(json.reductionProfiles)
        this.json = json
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        // Rebuilds the enum from the ordinal written by writeToParcel, so reordering the enum's
        // constants changes what a parcel decodes to, and an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        placeType = JSONPlaceReservation.Type.values()[parcel.readInt()]
        customer = parcel.readParcelable(JSONPlaceCustomer::class.java.classLoader) ?: customer
        // Any non-zero byte reads back as true; writeToParcel writes 1 or 0.
        isNewCustomer = parcel.readByte().toInt() != 0
        requestedSeats = parcel.readInt()
        pickupNode = parcel.readParcelable(JSONNode::class.java.classLoader)
        access = parcel.readParcelable(JSONAccess::class.java.classLoader)
        hasPaid = parcel.readByte().toInt() != 0
        paymentMode = parcel.readString()
        price = parcel.readFloat()
        comment = parcel.readString().toString()
        status = JSONDriverReservationStatus.Status.values()[parcel.readInt()]
        // Reads the list written by writeTypedList using the type's CREATOR; a list written as
        // null comes back as null.
        customFields = parcel.createTypedArrayList(PCustomerBookingCustomField)
        reductionProfiles = parcel.createTypedArrayList(PReductionInfo)
        // The non-null assertion throws if the parcel held null in this position.
        json = parcel.readParcelable(JSONPlaceReservation::class.java.classLoader)!!
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        // A Parcel carries no field names, so this order must match the Parcel constructor
        // exactly; a null parcel turns every write into a no-op.
        parcel?.writeInt(id)
        parcel?.writeInt(placeType.ordinal)
        parcel?.writeParcelable(customer, flags)
        parcel?.writeByte((if (isNewCustomer) 1 else 0).toByte())
        parcel?.writeInt(requestedSeats)
        parcel?.writeParcelable(pickupNode, flags)
        parcel?.writeParcelable(access, flags)
        parcel?.writeByte((if (hasPaid) 1 else 0).toByte())
        parcel?.writeString(paymentMode)
        parcel?.writeFloat(price)
        parcel?.writeString(comment)
        parcel?.writeInt(status.ordinal)
        parcel?.writeTypedList(customFields)
        parcel?.writeTypedList(reductionProfiles)
        parcel?.writeParcelable(json, flags)
    }

    //region Reduction Profiles
    private fun formatToArrayList(jsonArray: JSONArray?): ArrayList<PReductionInfo>? {
        // A null array gives null rather than an empty list, while an empty array gives an empty
        // list.
        if (jsonArray == null)
            return null
        val arrayList = arrayListOf<PReductionInfo>()
        val length = jsonArray.length()
        (0 until length)
            .map { jsonArray.getJSONObject(it) }
            .forEach { arrayList.add(PReductionInfo(it)) }
        // Order is kept, e.g. an array of two objects yields a list whose item 0 is built from
        // index 0.
        return arrayList
    }
    //endregion

    override fun describeContents(): Int {
        // 0 declares that no file descriptors are written into the parcel.
        return 0
    }

    /**
     * Android looks up the creator through a static field named CREATOR, which this companion name
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<PlaceReservation> {
        override fun createFromParcel(parcel: Parcel): PlaceReservation {
            return PlaceReservation(parcel)
        }

        override fun newArray(size: Int): Array<PlaceReservation?> {
            return arrayOfNulls(size)
        }
    }

}
