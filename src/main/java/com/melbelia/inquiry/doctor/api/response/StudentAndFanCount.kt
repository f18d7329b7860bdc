package com.melbelia.inquiry.doctor.api.response

import com.google.gson.annotations.SerializedName

/**
 * How many students (course buyers) and fans (followers) the doctor has.
 */
data class StudentAndFanCount(
    @SerializedName("studentCount")
    val studentCount: Int = 0,
    @SerializedName("fansCount")
    val fansCount: Int = 0
)
