package com.melbelia.inquiry.doctor.api.response

import com.google.gson.annotations.SerializedName

/**
 * Platform parameters: whether follow-up (re-consult) is offered, and the signed Alipay
 * authorization info string.
 */
data class SystemParam(
    @SerializedName("canReConsult")
    val canReConsult: Boolean = false,
    @SerializedName("querySign")
    val querySign: String = ""
)
