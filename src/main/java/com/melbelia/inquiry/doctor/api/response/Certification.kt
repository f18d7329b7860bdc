package com.melbelia.inquiry.doctor.api.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One certification record: the expert certification (status), the practice-category and
 * prescription-pharmacist certifications, and the clinic authentication record (auditStatus).
 * Every parameter has a default, so Gson can build it through the no-argument constructor and
 * keys missing from the JSON keep these values. Passed to RecertificationActivity in a Bundle.
 */
@Parcelize
data class Certification(
    @SerializedName("id")
    var id: Long? = null,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("idCardNo")
    var idCardNo: String = "",
    /** Front and reverse ID-card image URLs joined with ";". */
    @SerializedName("idCardImage")
    var idCardImage: String = "",
    /** Status.intValue of the expert / practice-category certification. */
    @SerializedName("status")
    var status: Int = 0,
    /** Status.intValue of the pharmacist / clinic audit. */
    @SerializedName("auditStatus")
    var auditStatus: Int = 0,
    @SerializedName("refuseReason")
    var refuseReason: String = "",
    @SerializedName("electronicSignature")
    var electronicSignature: String = "",
    @SerializedName("certificationTypeList")
    var certificationTypeList: List<CertificationType>? = null,
    @SerializedName("clinicalDepartmentList")
    var clinicalDepartmentList: List<ClinicalDepartment>? = null,
    @SerializedName("practitionerTypeList")
    var practitionerTypeList: List<PractitionerType>? = null,
    /** Qualification certificate URLs joined with ";". */
    @SerializedName("doctorCertificate")
    var doctorCertificate: String = "",
    /** Practice certificate URLs joined with ";". */
    @SerializedName("practitionerCertificate")
    var practitionerCertificate: String = "",
    /** Pharmacist certificate URLs joined with ";". */
    @SerializedName("certificate")
    var certificate: String = "",
    @SerializedName("doctor")
    var doctor: User? = null
) : Parcelable {

    @Parcelize
    data class CertificationType(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("name")
        val name: String = ""
    ) : Parcelable

    @Parcelize
    data class ClinicalDepartment(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("name")
        val name: String = ""
    ) : Parcelable

    @Parcelize
    data class PractitionerType(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("name")
        val name: String = ""
    ) : Parcelable

    /** The server's audit state codes. */
    enum class Status(val intValue: Int) {
        NOT_APPLIED(0),
        PENDING_REVIEW(1),
        PASSED(2),
        DID_NOT_PASSED(3);

        companion object {
            /** The constant with this code, or null for an unknown code. */
            fun find(intValue: Int): Status? = values().firstOrNull { it.intValue == intValue }
        }
    }
}
