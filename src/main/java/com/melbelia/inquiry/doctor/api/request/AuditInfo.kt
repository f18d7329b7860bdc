/*
 * Holds identity fields submitted for audit; Gson maps each by its serialized key, and every field
 * defaults to empty.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

data class AuditInfo(
    /*证件图片*/
    @SerializedName("certificate")
    var certificate: String = "",
    /*身份证图片*/
    @SerializedName("idCardImage")
    var idCardImage: String = "",
    /*身份证号码*/
    @SerializedName("idCardNo")
    var idCardNo: String = "",
    /*姓名*/
    @SerializedName("name")
    var name: String = ""
)
