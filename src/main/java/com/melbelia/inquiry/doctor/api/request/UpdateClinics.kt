/*
 * Describes a clinic for an update request that Gson serializes under the @SerializedName keys.
 */
package com.melbelia.inquiry.doctor.api.request

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * An untouched instance sends a City with a fixed id and 0.1 for both coordinates, not null.
 */
data class UpdateClinics(
    @SerializedName("address")
    var address: String = "",
    @SerializedName("city")
    var city: City? = City("677"),
    @SerializedName("director")
    var director: String = "",
    @SerializedName("id")
    var id: String = "",
    @SerializedName("introduction")
    var introduction: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName("longitude")
    var longitude: Double? = 0.1,
    @SerializedName("latitude")
    var latitude: Double? = .1,
    @SerializedName("certificationImage")
    var certificationImage: String = "",
    //机构照片
    @SerializedName("image")
    var image: String = ""
) {
    @Parcelize
    data class City(
        @SerializedName("id")
        var id: String = ""
    ) : Parcelable
}
