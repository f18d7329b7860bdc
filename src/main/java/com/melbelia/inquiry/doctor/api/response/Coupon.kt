/*
 * Carries one coupon's counts, prices, dates and type codes, and lets Android pass it between
 * components as a Parcel. writeToParcel flattens the fields in a fixed order, and
 * Creator.createFromParcel rebuilds a Coupon by reading them back in that same order. CREATOR
 * exposes the Creator to the framework.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable

data class Coupon(
    val allCount: Int,
    val discountPrice: Double,
    val discountType: Int,
    val endTime: String,
    val id: Int,
    val limitNum: Int,
    val name: String,
    val remainCount: Int,
    val requirement: Double,
    val startTime: String,
    val status: Int,
    val subheading: String,
    val type: Int,
    val usedCount: Int
) : Parcelable {

    /**
     * The order here must match the reads in createFromParcel exactly, since a Parcel keeps no
     * field names. Adding or reordering a field on one side only shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(allCount)
        parcel.writeDouble(discountPrice)
        parcel.writeInt(discountType)
        parcel.writeString(endTime)
        parcel.writeInt(id)
        parcel.writeInt(limitNum)
        parcel.writeString(name)
        parcel.writeInt(remainCount)
        parcel.writeDouble(requirement)
        parcel.writeString(startTime)
        parcel.writeInt(status)
        parcel.writeString(subheading)
        parcel.writeInt(type)
        parcel.writeInt(usedCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Coupon> {
        override fun createFromParcel(parcel: Parcel): Coupon {
            // Arguments follow the constructor's parameter order. The !! throws if a string read
            // back is null, which the non-null fields written above do not produce.
            return Coupon(
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Coupon?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Coupon> = Creator()
    }
}
