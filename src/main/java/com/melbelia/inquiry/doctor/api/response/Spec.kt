package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A spec group of a goods item (e.g. size) with the values a SKU can take. Drug writes it with
 * writeToParcel and reads it with CREATOR.
 */
data class Spec(
    @SerializedName("name") val name: String = "",
    @SerializedName("valueList") val valueList: List<Value> = emptyList()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeTypedList(valueList)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Spec> {
        override fun createFromParcel(parcel: Parcel): Spec =
            Spec(parcel.readString() ?: "", parcel.createTypedArrayList(Value.CREATOR) ?: emptyList())

        override fun newArray(size: Int): Array<Spec?> = arrayOfNulls(size)
    }

    /** One value of a spec group; SKUs are matched by their sorted value ids. */
    data class Value(
        @SerializedName("id") val id: String = "",
        @SerializedName("value") val value: String = ""
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(value)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Value> {
            override fun createFromParcel(parcel: Parcel): Value =
                Value(parcel.readString() ?: "", parcel.readString() ?: "")

            override fun newArray(size: Int): Array<Value?> = arrayOfNulls(size)
        }
    }
}
