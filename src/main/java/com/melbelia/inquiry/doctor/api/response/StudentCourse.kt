package com.melbelia.inquiry.doctor.api.response

import com.google.gson.annotations.SerializedName

/**
 * One course a student signed up for: when (createTime) and which course.
 */
data class StudentCourse(
    @SerializedName("createTime")
    val createTime: String = "",
    @SerializedName("course")
    val course: Course? = null
)
