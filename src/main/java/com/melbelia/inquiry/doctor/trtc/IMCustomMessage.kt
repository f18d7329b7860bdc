/*
 * Holds a call-signalling message that Gson maps to and from the JSON shape documented on the
 * class, and that Parcelable lets pass between Android components. writeToParcel writes the fields
 * in constructor order, and Creator.createFromParcel reads them back by position in that same
 * order, so the two lists must always change together. The action field holds an IMVideoCallAction
 * code, which toIMVideoCallAction turns back into an enum entry.
 */
package com.melbelia.inquiry.doctor.trtc

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
{
	"partner": "001",
	"callID": "callID",
	"roomID": 1,    // 房间号
	"version": 3,   // 版本号
	"videoState": 0, // 是否是视频通话
	"action": 0,    // 拒绝、挂断
	"requestUser": "002", // 请求用户
	"inquiryType": 0, // 问诊类型
	"orderId": 1234,  // 订单号
	"duration": 6, // 通话时长
	"avatar": "", // 头像
	"nickName": "", // 昵称
	"sendTime": 1234567788,
	"doctorName": ""
}
 */
data class IMCustomMessage(

    @SerializedName("partner") var partner: String = "",
    @SerializedName("callID") var callID: String = "",
    @SerializedName("roomID") var roomID: Int = 0,
    @SerializedName("version") var version: Int = 0,
    @SerializedName("videoState") var videoState: Int = 0,
    @SerializedName("action") var action: Int = IMVideoCallAction.VIDEO_CALL_ACTION_UNKNOWN.intValue,
    @SerializedName("requestUser") var requestUser: String = "",
    @SerializedName("inquiryType") var inquiryType: Int = 0,
    @SerializedName("orderId") var orderId: Long = 0,
    @SerializedName("duration") var duration: Int = 0,
    @SerializedName("avatar") var avatar: String = "",
    @SerializedName("nickName") var nickName: String = "",
    @SerializedName("sendTime") var sendTime: Long = 0,
    @SerializedName("doctorName") var doctorName: String = ""

) : Parcelable {

    /**
     * Rebuilds a message by passing each value it reads as the next constructor argument. The
     * readString()!! calls depend on writeToParcel never writing null, and that holds because
     * every String property is non-null.
     */
    class Creator : Parcelable.Creator<IMCustomMessage> {
        override fun createFromParcel(parcel: Parcel): IMCustomMessage {
            return IMCustomMessage(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<IMCustomMessage?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the parcel format. Swapping two Int writes, such as roomID and version, would
     * silently exchange their values on read, with no error.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(partner)
        parcel.writeString(callID)
        parcel.writeInt(roomID)
        parcel.writeInt(version)
        parcel.writeInt(videoState)
        // Unless it is set, this is -1, the VIDEO_CALL_ACTION_UNKNOWN code.
        parcel.writeInt(action)
        parcel.writeString(requestUser)
        parcel.writeInt(inquiryType)
        parcel.writeLong(orderId)
        parcel.writeInt(duration)
        parcel.writeString(avatar)
        parcel.writeString(nickName)
        parcel.writeLong(sendTime)
        parcel.writeString(doctorName)
    }

    companion object {

        const val JSON_VERSION_3_ANDROID_IOS_TRTC = 3

        @JvmField
        val CREATOR = Creator()
    }

}
