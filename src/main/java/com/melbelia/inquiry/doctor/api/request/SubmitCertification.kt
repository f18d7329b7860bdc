/*
 * Request body that Gson serializes under the keys given in @SerializedName for a certification
 * submission. It carries an id, three lists of nested objects and five string fields. Each nested
 * type wraps a single string id.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

/**
 * Under Gson's default settings, the id and the three lists are left out of the JSON while null.
 * The string fields default to empty, so they are always written.
 */
data class SubmitCertification(
        @SerializedName("id")
        var id: Long? = null,
        @SerializedName("certificationTypeList")
        var certificationTypeList: List<CertificationType>? = null,
        @SerializedName("clinicalDepartmentList")
        var clinicalDepartmentList: List<ClinicalDepartment>? = null,
        @SerializedName("practitionerTypeList")
        var practitionerTypeList: List<PractitionerType>? = null,
        @SerializedName("doctorCertificate")
        var doctorCertificate: String = "",
        @SerializedName("practitionerCertificate")
        var practitionerCertificate: String = "",
        @SerializedName("idCardImage")
        var idCardImage: String = "",
        @SerializedName("idCardNo")
        var idCardNo: String = "",
        @SerializedName("name")
        var name: String = ""
) {
    /**
     * Holding only an id means each list is written as an array of {"id": ...} objects.
     */
    data class CertificationType(
            @SerializedName("id")
            val id: String = "",
    )

    data class ClinicalDepartment(
            @SerializedName("id")
            val id: String = "",
    )

    data class PractitionerType(
            @SerializedName("id")
            val id: String = "",
    )
}
