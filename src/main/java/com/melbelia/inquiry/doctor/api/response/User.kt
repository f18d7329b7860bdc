/*
 * User carries a doctor's account and profile data: Gson fills it by the JSON keys in the
 * SerializedName annotations, and it can travel between Android components as a Parcelable.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor reads them back in
 * that same order. The nested id/name types are written inline inside the list sections. itemType
 * comes from MultiItemEntity, which a multi-type RecyclerView adapter reads to pick the layout for
 * each row.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each constructor parameter has a default, so an instance can be built without arguments and then
 * filled property by property. The secondary Parcel constructor passes its values by position, so
 * the order of these parameters is part of the parcel format.
 */
data class User(

    @SerializedName("pushOrderId")
    var pushOrderId: String = "",
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("verifyCode")
    var verifyCode: String = "",
    @SerializedName("password")
    var password: String = "",
    @SerializedName("area")
    var area: String = "",
    @SerializedName("introduction")
    var introduction: String = "",
    @SerializedName("electronicSignature")
    var electronicSignature: String = "",
    @SerializedName("token")
    var token: String = "",
    @SerializedName("canPushPrescriptionDrug")
    var canPushPrescriptionDrug: Boolean = false,
    @SerializedName("canVideoConsultDrug")
    var canVideoConsultDrug: Boolean = false,
    @SerializedName("canMasterConsultDrug")
    var canMasterConsultDrug: Boolean = false,
    @SerializedName("canAudioConsultDrug")
    var canAudioConsultDrug: Boolean = false,
    @SerializedName("canImageTextConsultDrug")
    var canImageTextConsultDrug: Boolean = false,
    @SerializedName("isCompleteInfo")
    var isCompleteInfo: Boolean = false,
    @SerializedName("isAuthDoctor")
    var isAuthDoctor: Boolean = false,
    @SerializedName("avatar")
    var avatar: String = "",
    @SerializedName("honor")
    var honor: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("txId")
    var txId: String = "",
    @SerializedName("doctorCertificate")
    var doctorCertificate: String = "",
    @SerializedName("birthday")
    var birthday: String = "",
    @SerializedName("jobStartYear")
    var jobStartYear: Int = 0,
    @SerializedName("gender")
    var gender: Int = 0,
    @SerializedName("age")
    var age: Int = 0,
    @SerializedName("nation")
    var nation: String = "",
    @SerializedName("idCardNo")
    var idCardNo: String = "",
    @SerializedName("idCardImage")
    var idCardImage: String = "",
    @SerializedName("certificationTypeList")
    var certificationTypeList: List<CertificationType>? = null,
    @SerializedName("practitionerTypeList")
    var practitionerTypeList: List<PractitionerType>? = null,
    @SerializedName("clinicalDepartmentList")
    var clinicalDepartmentList: List<ClinicalDepartment>? = null,
    @SerializedName("avgCommentScore")
    val avgCommentScore: String = "",
    @SerializedName("skill")
    val skill: String = "",
    @SerializedName("clinicCount")
    val clinicCount: Int = 0,
    @SerializedName("clinicsOrderCount")
    val clinicsOrderCount: Int = 0,
    @SerializedName("freeClinicCount")
    val freeClinicCount: Int = 0,
    @SerializedName("id")
    val id: String = "",
    @SerializedName("platformOrderCount")
    val platformOrderCount: Int = 0,
    @SerializedName("unHandleAfterSaleCount")
    val unHandleAfterSaleCount: Int = 0,
    @SerializedName("unHandleClinicCount")
    val unHandleClinicCount: Int = 0,
    @SerializedName("unHandleFreeClinicCount")
    val unHandleFreeClinicCount: Int = 0,
    @SerializedName("unHandlePrescriptionCount")
    val unHandlePrescriptionCount: Int = 0,
    @SerializedName("commentCount")
    val commentCount: Int = 0,
    @SerializedName("freeClinicMonthCount")
    val freeClinicMonthCount: Int = 0,
    @SerializedName("clinicMonthCount")
    val clinicMonthCount: Int = 0,
    @SerializedName("clinicsOrderMonthCount")
    val clinicsOrderMonthCount: Int = 0,
    @SerializedName("platformOrderMonthCount")
    val platformOrderMonthCount: Int = 0,
    @SerializedName("isOnline")
    var isOnline: Boolean = false,
    @SerializedName("isBindWechat")
    var isBindWechat: Boolean = false,
    @SerializedName("isBindAliPay")
    val isBindAliPay: Boolean = false,
    @SerializedName("income")
    val income: Double = 0.0,
    @SerializedName("balance")
    val balance: Double = 0.0,
    @SerializedName("userSig")
    val userSig: String = "",
    @SerializedName("customerServiceTxId")
    val customerServiceTxId: String = "",
    override var itemType: Int = 0
) : MultiItemEntity, Parcelable, Serializable {

    // Lists are stored as a presence flag, then the size, then each element.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) MutableList(parcel.readInt()) { CertificationType.createFromParcel(parcel) } else null,
        if (parcel.readInt() != 0) MutableList(parcel.readInt()) { PractitionerType.createFromParcel(parcel) } else null,
        if (parcel.readInt() != 0) MutableList(parcel.readInt()) { ClinicalDepartment.createFromParcel(parcel) } else null,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )

    // The order of the writes here must match the parameter order of the primary constructor,
    // because the Parcel constructor reads positionally. Adding, removing or moving a field in one
    // place without the others shifts every later value, and the data read back will be wrong or
    // fail.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pushOrderId)
        parcel.writeString(phone)
        parcel.writeString(verifyCode)
        parcel.writeString(password)
        parcel.writeString(area)
        parcel.writeString(introduction)
        parcel.writeString(electronicSignature)
        parcel.writeString(token)
        // Booleans go into the parcel as ints, 1 for true and 0 for false. The reader tests != 0,
        // so any nonzero value reads back as true.
        parcel.writeInt(if (canPushPrescriptionDrug) 1 else 0)
        parcel.writeInt(if (canVideoConsultDrug) 1 else 0)
        parcel.writeInt(if (canMasterConsultDrug) 1 else 0)
        parcel.writeInt(if (canAudioConsultDrug) 1 else 0)
        parcel.writeInt(if (canImageTextConsultDrug) 1 else 0)
        parcel.writeInt(if (isCompleteInfo) 1 else 0)
        parcel.writeInt(if (isAuthDoctor) 1 else 0)
        parcel.writeString(avatar)
        parcel.writeString(honor)
        parcel.writeString(name)
        parcel.writeString(txId)
        parcel.writeString(doctorCertificate)
        parcel.writeString(birthday)
        // jobStartYear, gender and age are written as raw ints, with no range check. The zero
        // defaults go through the parcel unchanged.
        parcel.writeInt(jobStartYear)
        parcel.writeInt(gender)
        parcel.writeInt(age)
        parcel.writeString(nation)
        parcel.writeString(idCardNo)
        parcel.writeString(idCardImage)
        // The list property is copied into a local val first, so the null check and the later uses
        // see the same reference. Kotlin's smart cast would not apply to the mutable var directly.
        val certificationTypes = certificationTypeList
        // Suppose the list has two entries. The parcel then gets 1, then 2, then id and name for
        // the first entry, then id and name for the second. A null list writes only 0. An empty
        // list writes 1 and 0, so null and empty stay distinct after the round trip.
        if (certificationTypes != null) {
            parcel.writeInt(1)
            parcel.writeInt(certificationTypes.size)
            for (type in certificationTypes) {
                // Elements are written inline, with no class name or per-item marker, so the
                // reader must know the element type. The Parcel constructor calls
                // CertificationType.createFromParcel directly for exactly `size` items. The flags
                // value is ignored by the nested writer.
                type.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The practitioner list uses the same flag, size and elements layout as the certification
        // list. It must sit between that list and the department list, matching the order of the
        // reads.
        val practitionerTypes = practitionerTypeList
        if (practitionerTypes != null) {
            parcel.writeInt(1)
            parcel.writeInt(practitionerTypes.size)
            for (type in practitionerTypes) {
                type.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // This list is the third and last; reading it consumes the department entries before
        // avgCommentScore.
        val clinicalDepartments = clinicalDepartmentList
        if (clinicalDepartments != null) {
            parcel.writeInt(1)
            parcel.writeInt(clinicalDepartments.size)
            for (department in clinicalDepartments) {
                department.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The remaining writes continue after the three list sections, so their positions depend
        // on the lists having been fully consumed on read.
        parcel.writeString(avgCommentScore)
        parcel.writeString(skill)
        parcel.writeInt(clinicCount)
        parcel.writeInt(clinicsOrderCount)
        parcel.writeInt(freeClinicCount)
        parcel.writeString(id)
        parcel.writeInt(platformOrderCount)
        parcel.writeInt(unHandleAfterSaleCount)
        parcel.writeInt(unHandleClinicCount)
        parcel.writeInt(unHandleFreeClinicCount)
        parcel.writeInt(unHandlePrescriptionCount)
        parcel.writeInt(commentCount)
        parcel.writeInt(freeClinicMonthCount)
        parcel.writeInt(clinicMonthCount)
        parcel.writeInt(clinicsOrderMonthCount)
        parcel.writeInt(platformOrderMonthCount)
        // These three booleans use the same 1/0 int encoding as the permission flags above.
        parcel.writeInt(if (isOnline) 1 else 0)
        parcel.writeInt(if (isBindWechat) 1 else 0)
        parcel.writeInt(if (isBindAliPay) 1 else 0)
        // income and balance are written with writeDouble, and the constructor reads them back
        // with readDouble in the same order.
        parcel.writeDouble(income)
        parcel.writeDouble(balance)
        parcel.writeString(userSig)
        parcel.writeString(customerServiceTxId)
        // itemType comes last, matching the final readInt in the Parcel constructor, so the
        // adapter's view type survives parceling.
        parcel.writeInt(itemType)
    }

    // Returning 0 declares that the parcel holds no file descriptors or other special objects.
    override fun describeContents(): Int {
        return 0
    }

    // PractitionerType is a two-string id/name pair that is parceled as an element of
    // practitionerTypeList.
    data class PractitionerType(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("name")
        val name: String = ""
    ) : Parcelable {
        /**
         * This reads id, then name, mirroring writeToParcel. The !! throws if the parcel holds a
         * null string at that spot.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        /**
         * Only two strings are written and no length prefix, so the outer User reader relies on
         * consuming exactly two strings per element.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * A named companion object becomes a static field called CREATOR on the JVM class. The
         * Android parcel framework looks up that field to rebuild instances.
         */
        companion object CREATOR : Parcelable.Creator<PractitionerType> {
            override fun createFromParcel(parcel: Parcel): PractitionerType {
                return PractitionerType(parcel)
            }

            /**
             * The framework asks newArray for an array of the given size filled with nulls, then
             * fills the slots itself.
             */
            override fun newArray(size: Int): Array<PractitionerType?> {
                return arrayOfNulls(size)
            }
        }
    }

    // ClinicalDepartment has the same id/name layout as PractitionerType and is parceled as an
    // element of clinicalDepartmentList.
    data class ClinicalDepartment(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("name")
        val name: String = ""
    ) : Parcelable {
        /**
         * This reads the two strings in the same id-then-name order that writeToParcel uses.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * This is the static CREATOR that rebuilds departments both for framework lookups and for
         * the direct calls in the User Parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<ClinicalDepartment> {
            override fun createFromParcel(parcel: Parcel): ClinicalDepartment {
                return ClinicalDepartment(parcel)
            }

            override fun newArray(size: Int): Array<ClinicalDepartment?> {
                return arrayOfNulls(size)
            }
        }
    }

    // CertificationType is the element type of certificationTypeList, the first of the three list
    // sections in the User parcel.
    data class CertificationType(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("name")
        val name: String = ""
    ) : Parcelable {
        /**
         * This mirrors writeToParcel field for field; both methods must change together.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The User Parcel constructor calls createFromParcel once per counted element.
         */
        companion object CREATOR : Parcelable.Creator<CertificationType> {
            override fun createFromParcel(parcel: Parcel): CertificationType {
                return CertificationType(parcel)
            }

            override fun newArray(size: Int): Array<CertificationType?> {
                return arrayOfNulls(size)
            }
        }
    }

    // This is the top-level CREATOR used when a User is read from a Parcel, for example from an
    // Intent extra. It delegates to the secondary constructor.
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        /**
         * The framework allocates the array as nulls and fills each slot itself.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

}
