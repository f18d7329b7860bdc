/*
 * Carries a doctor's profile update as one Gson-serialized body, with each property bound to its
 * JSON key by @SerializedName. Text fields default to empty strings and gender to 0, while both
 * lists default to null.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

data class UpdateBaseInfo(
    @SerializedName("avatar")
    var avatar: String = "",
    @SerializedName("birthday")
    var birthday: String = "",
    //资格证书
    @SerializedName("certificationTypeList")
    var certificationTypeList: List<CertificationType>? = null,
    //所属科室
    @SerializedName("clinicalDepartmentList")
    var clinicalDepartmentList: List<ClinicalDepartment>? = null,
    //资格证书
    @SerializedName("doctorCertificate")
    var doctorCertificate: String = "",
    @SerializedName("gender")
    var gender: Int = 0,
    @SerializedName("idCardImage")
    var idCardImage: String = "",
    @SerializedName("nation")
    var nation: String = "",
    @SerializedName("idCardNo")
    var idCardNo: String = "",
    @SerializedName("name")
    var name: String = ""
) {
    /**
     * Each certification is sent as an object holding only its id, such as {"id": "..."}.
     */
    data class CertificationType(
        @SerializedName("id")
        val id: String = ""
    )

    /**
     * Departments are likewise sent as id-only objects inside clinicalDepartmentList.
     */
    data class ClinicalDepartment(
        @SerializedName("id")
        val id: String = ""
    )
}
