package io.ralbetia.models.backend.parameters.modules.customfields

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.utils.hasNullValue
import org.json.JSONObject

/**
 * One custom field of a customer or a booking (handicap, comment, motive...): {"value": ...}.
 * value is null when the field holds none. Parcelled as its JSON text.
 */
class PCustomerBookingCustomField(val json: JSONObject) : Parcelable {
    val value: String? = if (hasNullValue(json, "value")) null else json.getString("value")

    private constructor(parcel: Parcel) : this(JSONObject(parcel.readString()!!))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PCustomerBookingCustomField> {
        override fun createFromParcel(parcel: Parcel): PCustomerBookingCustomField {
            return PCustomerBookingCustomField(parcel)
        }

        override fun newArray(size: Int): Array<PCustomerBookingCustomField?> {
            return arrayOfNulls(size)
        }
    }
}
