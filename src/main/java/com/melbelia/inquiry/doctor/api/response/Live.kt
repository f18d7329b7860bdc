/*
 * Defines a live-session record that Gson fills from JSON, that a multi-item list adapter can show
 * by its itemType, and that can be passed between Android components as a Parcelable. The
 * secondary constructor and writeToParcel must agree exactly on the order and type of every field,
 * including the nested doctor User, or unparcelling shifts every later field.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a Live can be built empty; itemType defaults to 0x0CA7 unless a
 * caller or the parcel sets it.
 */
data class Live(@SerializedName("id")
                var id: Long = 0,
                @SerializedName("liveNo")
                var liveNo: String = "",
                @SerializedName("title")
                var title: String = "",
                @SerializedName("coverImage")
                var coverImage: String = "",
                @SerializedName("audienceCount")
                var audienceCount: Int = 0,
                @SerializedName("rewardCount")
                var rewardCount: Double = .0,
                @SerializedName("isLiving")
                var isLiving: Boolean = false,
                @SerializedName("liveDate")
                var liveDate: String = "",
                @SerializedName("doctor")
                var doctor: User = User(),
                @SerializedName("groupId")
                var groupId: String = "",
                @SerializedName("playUrl")
                var playUrl: String = "",
                @SerializedName("pushUrl")
                var pushUrl: String = "",
                @SerializedName("name")
                var name: String = "",
                @SerializedName("startTime")
                var startTime: String = "",
                @SerializedName("endTime")
                var endTime: String = "",
                @SerializedName("liveStatus")
                var liveStatus: Int = 1,
                @SerializedName("recordUrl")
                var recordUrl:String = "",
                @SerializedName("duration")
                var duration:Long = 0L,
                @SerializedName("replayDays")
                var replayDays:Int = 0,

        override var itemType: Int = 0x0CA7) : MultiItemEntity,Parcelable {
    // Rebuilds a Live by reading fields in the same order writeToParcel writes them, ending with
    // itemType. The readString()!! calls expect non-null strings, which the non-nullable String
    // fields supply when written.
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readDouble(), parcel.readInt() != 0,
            parcel.readString()!!,
            User.CREATOR.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    // When adding a field, write it here and read it in the secondary constructor at the same
    // position.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(liveNo)
        parcel.writeString(title)
        parcel.writeString(coverImage)
        parcel.writeInt(audienceCount)
        parcel.writeDouble(rewardCount)
        // The boolean is stored as an Int, 1 for true and 0 for false, and read back as != 0.
        parcel.writeInt(if (isLiving) 1 else 0)
        parcel.writeString(liveDate)
        // The doctor is written inline with no presence marker, so the reader always expects a
        // full User at this point.
        doctor.writeToParcel(parcel, 0)
        parcel.writeString(groupId)
        parcel.writeString(playUrl)
        parcel.writeString(pushUrl)
        parcel.writeString(name)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeInt(liveStatus)
        parcel.writeString(recordUrl)
        parcel.writeLong(duration)
        parcel.writeInt(replayDays)
        // itemType goes last, matching the final readInt() in the secondary constructor.
        parcel.writeInt(itemType)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Android finds a Parcelable's creator through its static CREATOR field, and this named
    // companion object provides it.
    companion object CREATOR : Parcelable.Creator<Live> {
        override fun createFromParcel(parcel: Parcel): Live {
            return Live(parcel)
        }

        /**
         * Returns a sized array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<Live?> {
            return arrayOfNulls(size)
        }
    }
}
