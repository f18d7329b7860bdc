package com.melbelia.inquiry.doctor.api.response

import com.google.gson.annotations.SerializedName

/**
 * 诊所绑定记录
 */
data class BindingRecord(
    @SerializedName("applyTime")
    val applyTime: String = "",
    @SerializedName("auditStatus")
    val auditStatus: Int = 0,
    @SerializedName("clinics")
    val clinics: Clinic? = null
)
