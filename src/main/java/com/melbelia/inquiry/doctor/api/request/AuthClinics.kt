/*
 * Describes a clinic for Gson serialization; every property has a default, so a no-argument
 * constructor call yields a full object with a preset city id and fixed coordinates. Only the
 * nested City is Parcelable.
 */
package com.melbelia.inquiry.doctor.api.request

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

data class AuthClinics(
    @SerializedName("address")
    var address: String = "",
    /*全科自己图片*/
    @SerializedName("certificationImage")
    var certificationImage: String = "",
    @SerializedName("city")
    var city: City? = City("677"),
    @SerializedName("director")
    var director: String = "",
    @SerializedName("distance")
    var distance: String = "",
    @SerializedName("image")
    var image: String = "",
    @SerializedName("introduction")
    var introduction: String = "",
    @SerializedName("latitude")
    var latitude: Double? = 23.132324,
    @SerializedName("longitude")
    var longitude: Double? = 113.264385,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("id")
    var id: String = "",
    /*门诊类型*/
    @SerializedName("type")
    var type: Int = 0
) {
    /**
     * Parcelize builds the Parcelable code from the constructor property, so only id is written to
     * a Parcel.
     */
    @Parcelize
    data class City(
        /*id*/
        @SerializedName("id")
        var id: String = ""
    ) : Parcelable
}
