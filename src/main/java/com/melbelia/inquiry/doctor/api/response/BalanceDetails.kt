/*
 * Holds one balance history row parsed by Gson and handed to a multi-item list adapter through
 * itemType. The nested enums map the numeric type code to an adapter item type, and map the
 * flow-type text label back to its constant.
 */
package com.melbelia.inquiry.doctor.api.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melbelia.inquiry.doctor.business.mine.BalanceDetailsAdapter
import com.google.gson.annotations.SerializedName

/**
 * 余额明细
 */
data class BalanceDetails(
    @SerializedName("createTime")
    val createTime: String = "",
    @SerializedName("flowType")
    val flowType: Int = 0,
    @SerializedName("id")
    val id: String = "",
    @SerializedName("price")
    val price: String = "",
    @SerializedName("title")
    val title: String = "",

    /**
     * 收入/支出标识, 收入：2  支出：1
     */
    @SerializedName("type")
    val type: Int = 0,

    /**
     * 1：支出 0 ：收入标题
     */
    override var itemType: Int = 0

) : MultiItemEntity {

    enum class Type(val intValue: Int) {
        EXPENDITURE(1) {
            override fun getBalanceDetailsAdapterItemType() = BalanceDetailsAdapter.ItemType.EXPENDITURE
        },

        INCOME(2) {
            override fun getBalanceDetailsAdapterItemType() = BalanceDetailsAdapter.ItemType.INCOME
        };

        abstract fun getBalanceDetailsAdapterItemType(): BalanceDetailsAdapter.ItemType

        companion object {
            /**
             * Returns null when no constant matches. For example, find(3) gives null because only
             * codes 1 and 2 are defined.
             */
            fun find(value: Int) = values().find { it.intValue == value }
        }
    }

    enum class FlowType(val intValue: Int, val textValue: String) {
        WITHDRAWAL(1, "提现支出"),
        INQUIRY(2, "咨询收入"),
        REWARD(3, "打赏收入"),
        PREPARATION(4, "机构产品收入"),
        DRUG(5, "产品收入"),
        INHERITANCE(6, "跟师传承收入"),
        PRESCRIPTION(7, "处方药收入");

        companion object {
            /**
             * Matches on the display label, not on the numeric code, so find("咨询收入") returns
             * INQUIRY. Unmatched text gives null.
             */
            fun find(value: String) = values().find { it.textValue == value }
        }
    }
}
