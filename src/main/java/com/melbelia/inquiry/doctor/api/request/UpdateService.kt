/*
 * Request body for updating a service; Gson writes each field under the JSON key named in its
 * annotation, and constructor defaults fill any field the caller omits.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

data class UpdateService(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("isPause")
    val isPause:Boolean=false,
    @SerializedName("retreatedMinuteUnit")
    var retreatedMinuteUnit: Int = 0,
    @SerializedName("retreatedPrice")
    var retreatedPrice: Double = 0.0,
    @SerializedName("treatedMinuteUnit")
    var treatedMinuteUnit: Int = 0,
    @SerializedName("treatedPrice")
    var treatedPrice: Double = 0.0
)
