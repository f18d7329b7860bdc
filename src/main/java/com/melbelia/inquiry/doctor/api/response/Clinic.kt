package com.melbelia.inquiry.doctor.api.response

import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import kotlinx.android.parcel.Parcelize
import com.google.gson.annotations.SerializedName
import com.melbelia.inquiry.doctor.api.request.UpdateClinics

/**
 * A clinic (institution) a doctor runs or is bound to. itemType picks its row in ClinicsAdapter.
 */
@Parcelize
data class Clinic(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("introduction") val introduction: String = "",
    @SerializedName("address") val address: String = "",
    @SerializedName("fullAddress") val fullAddress: String = "",
    @SerializedName("image") val image: String = "",
    /** 1 clinic, 2 pharmacy, as EditClinicActivity reads it. */
    @SerializedName("type") val type: Int = 0,
    @SerializedName("director") val director: String = "",
    @SerializedName("city") val city: UpdateClinics.City? = null,
    @SerializedName("area") val area: String = "",
    /** Distance from the doctor in km (getClinicsDetail with lng/lat), shown with a "km" suffix. */
    @SerializedName("distance") val distance: String = "",
    /** Business licence images, ";"-joined. */
    @SerializedName("certificationImage") val certificationImage: String = "",
    @SerializedName("applyTime") var applyTime: String = "",
    @SerializedName("auditStatus") var auditStatus: Int = 0,
    override var itemType: Int = 0
) : MultiItemEntity, Parcelable {

    /** A binding application's state; ClinicsAdapter maps each one to its row type. */
    enum class AuditStatus(val intValue: Int) {
        APPLYING(1),
        PASSED(2),
        REJECTED(3);

        companion object {
            fun find(intValue: Int): AuditStatus? = values().firstOrNull { it.intValue == intValue }
        }
    }
}
