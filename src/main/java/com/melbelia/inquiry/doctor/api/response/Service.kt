/*
 * Service is the Gson-mapped doctor service record from the API, and it can also be passed through
 * an Android Parcel and shown as a multi-item list entry. The Parcel write order and the
 * createFromParcel read order must match field for field. The nested Status and Type enums turn
 * the raw integer status and type codes into adapter item types, icons, titles and open-service
 * request types. Their find methods return null for any code they do not know, so callers must
 * handle that case.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.OpenService
import com.melbelia.inquiry.doctor.api.request.UpdateService
import com.melbelia.inquiry.doctor.business.workbench.ServiceManagementActivity.ServiceManagementAdapter
import com.google.gson.annotations.SerializedName

data class Service(
        @SerializedName("id") var id: String = "", // 医生服务ID
        @SerializedName("status") var status: Int = 0, // 审核状态
        @SerializedName("type") var type: Int = 0, // 服务标识（1.图文 2.语音3.视频
        @SerializedName("retreatedMinuteUnit") var retreatedMinuteUnit: Int = 0, // 复诊单位时长（分钟）
        @SerializedName("retreatedPrice") var retreatedPrice: Double = 0.0, // 复诊单价
        @SerializedName("treatedMinuteUnit") var treatedMinuteUnit: Int = 0, // 首诊单位时长（分钟）
        @SerializedName("treatedPrice") var treatedPrice: Double = 0.0, // 首诊单价
        @SerializedName("isPause") var isPause: Boolean = false, // 是否暂停（true.是 false.否）
        @SerializedName("canReConsult") var canReConsult: Boolean = false, // 是否可复诊 true.是 false.否）
        @SerializedName("statement") var statement: String = "", // 项目描述
        override var itemType: Int = 0
) : Parcelable, MultiItemEntity {
    /** The update request for this service's current state: paused when status is PAUSED. */
    fun changeStatusToUpdateService(): UpdateService = UpdateService(
            id, status == Status.PAUSED.intValue, retreatedMinuteUnit, retreatedPrice, treatedMinuteUnit, treatedPrice
    )

    /**
     * No file descriptors or other special objects are written, so the flags are 0.
     */
    override fun describeContents() = 0

    /**
     * Fields are written in constructor order. Adding, removing or reordering a field here needs
     * the same change in createFromParcel, or every later field will be read from the wrong
     * offset.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(status)
        parcel.writeInt(type)
        parcel.writeInt(retreatedMinuteUnit)
        parcel.writeDouble(retreatedPrice)
        parcel.writeInt(treatedMinuteUnit)
        parcel.writeDouble(treatedPrice)
        // Booleans are stored as ints because they are read back with != 0. Any nonzero value
        // therefore restores as true.
        parcel.writeInt(if (isPause) 1 else 0)
        parcel.writeInt(if (canReConsult) 1 else 0)
        parcel.writeString(statement)
        parcel.writeInt(itemType)
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on Service, which is
     * the field Android's Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<Service> {
        override fun createFromParcel(parcel: Parcel): Service {
            // The reads mirror writeToParcel's order. The !! on both strings throws if the parcel
            // holds null at those positions, which can only happen if the data was not produced by
            // writeToParcel.
            return Service(
                    id = parcel.readString()!!,
                    status = parcel.readInt(),
                    type = parcel.readInt(),
                    retreatedMinuteUnit = parcel.readInt(),
                    retreatedPrice = parcel.readDouble(),
                    treatedMinuteUnit = parcel.readInt(),
                    treatedPrice = parcel.readDouble(),
                    isPause = parcel.readInt() != 0,
                    canReConsult = parcel.readInt() != 0,
                    statement = parcel.readString()!!,
                    itemType = parcel.readInt()
            )
        }

        /**
         * The array comes back all null, and Parcel fills each slot as it reads.
         */
        override fun newArray(size: Int): Array<Service?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Maps the server's status codes 1 to 5 onto constants, each choosing the column its service
     * appears under in the service management list.
     */
    enum class Status(
            val intValue: Int
    ) {
        UNDER_REVIEW(1) {
            override fun getServiceManagementAdapterItemType(): ServiceManagementAdapter.ItemType {
                return ServiceManagementAdapter.ItemType.PENDING_REVIEW
            }
        },
        APPROVED(2) {
            override fun getServiceManagementAdapterItemType(): ServiceManagementAdapter.ItemType {
                return ServiceManagementAdapter.ItemType.PASSED
            }
        },
        /**
         * Both code 3 and code 5 lead to the same item type, so an item type cannot be turned back
         * into a unique status.
         */
        AUDIT_FAILURE(3) {
            override fun getServiceManagementAdapterItemType(): ServiceManagementAdapter.ItemType {
                return ServiceManagementAdapter.ItemType.NOT_APPLIED// 审核失败放到未申请一栏
            }
        },
        PAUSED(4) {
            override fun getServiceManagementAdapterItemType(): ServiceManagementAdapter.ItemType {
                return ServiceManagementAdapter.ItemType.PAUSED
            }
        },
        NOT_APPLIED(5) {
            override fun getServiceManagementAdapterItemType(): ServiceManagementAdapter.ItemType {
                return ServiceManagementAdapter.ItemType.NOT_APPLIED
            }
        };

        abstract fun getServiceManagementAdapterItemType(): ServiceManagementAdapter.ItemType

        companion object {
            /**
             * Does a linear scan over the five constants. For example, find(4) gives PAUSED, whose
             * item type is ItemType.PAUSED, while find(0) or find(6) gives null.
             */
            fun find(value: Int): Status? {
                return values().firstOrNull { it.intValue == value }
            }
        }
    }

    /**
     * Maps the type codes 1 to 5 onto a drawable resource id and a display title used by the
     * service management list items.
     */
    enum class Type(
            val intValue: Int,
            val serviceManagementAdapterItemIcon: Int,
            val serviceManagementAdapterItemTitle: String
    ) {
        IMAGE_TEXT(
                1,
                R.drawable.b1_ic_tuwen,
                "图文咨询"
        ) {
            override fun getOpenServiceType(): OpenService.Type {
                return OpenService.Type.IMAGE_TEXT
            }
        },
        VOICE(
                2,
                R.drawable.b1_ic_yuyin,
                "语音咨询"
        ) {
            override fun getOpenServiceType(): OpenService.Type {
                return OpenService.Type.VOICE
            }
        },
        VIDEO(
                3,
                R.drawable.b1_ic_shipin,
                "视频咨询"
        ) {
            override fun getOpenServiceType(): OpenService.Type {
                return OpenService.Type.VIDEO
            }
        },
        FREE_CLINIC_SERVICE(
                4,
                R.drawable.b1_ic_yizhen,
                "公益行服务"
        ) {
            override fun getOpenServiceType(): OpenService.Type {
                return OpenService.Type.FREE_CLINIC_SERVICE
            }
        },
        HERITAGE_WITH_TEACHERS(
                5,
                R.drawable.b1_ic_chuan,
                "跟师传承"
        ) {
            override fun getOpenServiceType(): OpenService.Type {
                return OpenService.Type.HERITAGE_WITH_TEACHERS
            }
        };

        /**
         * Each constant returns the OpenService.Type with the same name, linking a response type
         * to its open-service request type.
         */
        abstract fun getOpenServiceType(): OpenService.Type

        companion object {
            /**
             * Returns null for codes outside 1 to 5, such as the default type value of 0.
             */
            fun find(value: Int): Type? {
                return values().firstOrNull { it.intValue == value }
            }
        }
    }
}
