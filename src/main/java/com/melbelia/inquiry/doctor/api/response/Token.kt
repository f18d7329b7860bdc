package com.melbelia.inquiry.doctor.api.response

import com.google.gson.annotations.SerializedName

/**
 * A token from the server: the upload token with its key prefix (file/getUploadToken), or the
 * token that a confirmed SMS code yields for the next step (register, reset password, change phone).
 */
data class Token(
    @SerializedName("prefix")
    val prefix: String = "",
    @SerializedName("token")
    val token: String = ""
)
