/*
 * A Gson-mapped prescription drug audit record that can travel between Android components as a
 * Parcelable and appear in a multi-type list through itemType. writeToParcel and
 * CREATOR.createFromParcel must handle fields in exactly the same order. Each nullable nested
 * value is preceded by an int flag of 1 or 0, and the drug list is also preceded by its size. The
 * nested Status enum maps the status integers 2, 3 and 4 to item types of the audit screen's
 * adapter.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melbelia.inquiry.doctor.business.workbench.PrescriptionDrugAuditActivity
import com.google.gson.annotations.SerializedName

data class PrescriptionDrugAudit(
        override var itemType: Int = 0,
        //过敏史记录
        @SerializedName("allergicHistory")
        val allergicHistory: String = "",
        //注册用户
        @SerializedName("appUser")
        val appUser: User? = null,
        //申请时间
        @SerializedName("applyTime")
        val applyTime: String = "",
        @SerializedName("auditType")
        val auditType: Int = 0,
        //用户生日
        @SerializedName("birthday")
        val birthday: String = "",
        //疾病史
        @SerializedName("diseasesHistory")
        val diseasesHistory: String = "",
        @SerializedName("gender")
        val gender: Int = 0,
        @SerializedName("hasAllergicHistory")
        val hasAllergicHistory: Boolean = false,
        @SerializedName("hasDiseasesHistory")
        val hasDiseasesHistory: Boolean = false,
        @SerializedName("id")
        val id: String = "",
        @SerializedName("idCardCode")
        val idCardCode: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("prescriptionDrugGoods")
        val prescriptionDrugGoods: List<Drug>? = null,
        @SerializedName("status")
        val status: Int = 0,
        @SerializedName("treatmentImages")
        val treatmentImages: String = "",
        @SerializedName("updateTime")
        val updateTime: String = "",
        @SerializedName("refuseReason") val refuseReason: String = "",
        @SerializedName("shopOrder") val shopOrder: Order.ShopOrder? = null
) : Parcelable, MultiItemEntity {

    /**
     * Fields are written in constructor parameter order, so createFromParcel can pass its reads
     * straight to the constructor by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(itemType)
        parcel.writeString(allergicHistory)
        // The 1/0 flag tells the reader whether a User follows; without it a null appUser could
        // not be told apart from the start of the next field.
        if (appUser != null) {
            parcel.writeInt(1)
            appUser.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(applyTime)
        parcel.writeInt(auditType)
        parcel.writeString(birthday)
        parcel.writeString(diseasesHistory)
        parcel.writeInt(gender)
        // Booleans are written as 1 or 0 and read back with != 0.
        parcel.writeInt(if (hasAllergicHistory) 1 else 0)
        parcel.writeInt(if (hasDiseasesHistory) 1 else 0)
        parcel.writeString(id)
        parcel.writeString(idCardCode)
        parcel.writeString(name)
        // A list of two drugs writes 1, 2, then each drug. A null list writes only 0, while an
        // empty list writes 1, 0, so null and empty survive the round trip as different values.
        if (prescriptionDrugGoods != null) {
            parcel.writeInt(1)
            parcel.writeInt(prescriptionDrugGoods.size)
            prescriptionDrugGoods.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(status)
        parcel.writeString(treatmentImages)
        parcel.writeString(updateTime)
        parcel.writeString(refuseReason)
        if (shopOrder != null) {
            parcel.writeInt(1)
            shopOrder.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returning 0 declares that no file descriptors are among the parcelled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrescriptionDrugAudit> {
        override fun createFromParcel(source: Parcel): PrescriptionDrugAudit {
            // The reads mirror writeToParcel step by step. readString()!! throws if a null string
            // was stored, so every string field must be written as non-null. The ShopOrder creator
            // is looked up through its static CREATOR field.
            return PrescriptionDrugAudit(
                    source.readInt(),
                    source.readString()!!,
                    if (source.readInt() != 0) User.CREATOR.createFromParcel(source) else null,
                    source.readString()!!,
                    source.readInt(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    if (source.readInt() != 0) {
                        // Size followed by each drug
                        val size = source.readInt()
                        // The list is presized to the count read just before it.
                        val list = ArrayList<Drug>(size)
                        repeat(size) { list.add(Drug.CREATOR.createFromParcel(source)) }
                        list
                    } else null,
                    source.readInt(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    if (source.readInt() != 0) @Suppress("UNCHECKED_CAST") (Order.ShopOrder::class.java.getField("CREATOR").get(null) as android.os.Parcelable.Creator<Order.ShopOrder>).createFromParcel(source) else null
            )
        }

        /**
         * Each slot starts as null, as Parcelable array creation expects.
         */
        override fun newArray(size: Int): Array<PrescriptionDrugAudit?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * intValue holds the integer status code, and each constant supplies its own adapter item type
     * through the abstract method.
     */
    enum class Status(private val intValue: Int) {

        PENDING_REVIEW(2) {
            override fun getPrescriptionDrugAuditAdapterItemType(): PrescriptionDrugAuditActivity.ContainerAdapter.ItemType {
                return PrescriptionDrugAuditActivity.ContainerAdapter.ItemType.PENDING
            }
        },
        APPROVED(3) {
            override fun getPrescriptionDrugAuditAdapterItemType(): PrescriptionDrugAuditActivity.ContainerAdapter.ItemType {
                return PrescriptionDrugAuditActivity.ContainerAdapter.ItemType.PROCESSED
            }
        },
        NOT_APPROVED(4) {
            override fun getPrescriptionDrugAuditAdapterItemType(): PrescriptionDrugAuditActivity.ContainerAdapter.ItemType {
                return PrescriptionDrugAuditActivity.ContainerAdapter.ItemType.REJECTED
            }
        },
        /**
         * This semicolon ends the constant list so that the member declarations below can follow
         * it.
         */
        ;

        abstract fun getPrescriptionDrugAuditAdapterItemType(): PrescriptionDrugAuditActivity.ContainerAdapter.ItemType

        fun getIntValue(): Int {
            return intValue
        }

        companion object {
            /**
             * This does a linear scan over all constants. For example, find(3) gives APPROVED, but
             * find(1) gives null, so callers must handle codes that have no matching constant.
             */
            fun find(value: Int): Status? {
                return Status.values().find { it.getIntValue() == value }
            }
        }
    }
}
