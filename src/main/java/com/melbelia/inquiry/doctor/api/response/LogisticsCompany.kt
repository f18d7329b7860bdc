/*
 * One delivery company decoded by Gson. Absent keys leave empty strings, and enabled is false.
 */
package com.melbelia.inquiry.doctor.api.response

import com.google.gson.annotations.SerializedName

data class LogisticsCompany(
    @SerializedName("companyCode")
    val companyCode: String = "",

    @SerializedName("enabled")
    val enabled: Boolean = false,

    @SerializedName("id")
    val id: String = "",

    @SerializedName("name")
    val name: String = ""


)
