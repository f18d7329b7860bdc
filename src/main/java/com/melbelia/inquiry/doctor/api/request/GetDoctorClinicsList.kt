/*
 * Gson-mapped clinic list query body: an optional nested object carrying a city id, plus a name
 * that defaults to empty.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

data class GetDoctorClinicsList(
    @SerializedName("city")
    var city: City? = null,
    @SerializedName("name")
    var name: String = ""
) {

    data class City(
        @SerializedName("id")
        val id: String = ""
    )
}
