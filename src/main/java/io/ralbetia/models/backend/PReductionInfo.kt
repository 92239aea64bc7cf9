package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A discount applied to a booking: the reduction profile and how many of its passengers it covers
 * ({"reduction": {...}, "passengers_number": n}). Parcelled as its JSON text.
 */
class PReductionInfo(val json: JSONObject) : Parcelable {
    val reduction: PReduction = PReduction(json.optJSONObject("reduction") ?: JSONObject())
    val passengersNumber: Int = json.optInt("passengers_number", 0)

    private constructor(parcel: Parcel) : this(JSONObject(parcel.readString()!!))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PReductionInfo> {
        override fun createFromParcel(parcel: Parcel): PReductionInfo {
            return PReductionInfo(parcel)
        }

        override fun newArray(size: Int): Array<PReductionInfo?> {
            return arrayOfNulls(size)
        }
    }
}
