/*
 * Holds one shipped order decoded by Gson, with each field bound to its JSON key by
 * @SerializedName and a default used when the key is absent. The tracking history comes as JSON
 * text in logisticsRecord, which logisticsRecordList parses into the nested LogisticsRecord
 * entries.
 */
package com.melbelia.inquiry.doctor.api.response

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class Logistics(
    @SerializedName("address")
    val address: String = "",

    @SerializedName("deliveryCompany")
    val deliveryCompany: String = "",

    @SerializedName("discountPrice")
    val discountPrice: Double = 0.0,

    @SerializedName("expressNo")
    val expressNo: String = "",

    @SerializedName("goods")
    val goods: Goods = Goods(),

    @SerializedName("goodsCount")
    val goodsCount: Int = 0,

    @SerializedName("logisticsRecord")
    var logisticsRecord: String = "",

    @SerializedName("orderSn")
    val orderSn: String = "",

    @SerializedName("phone")
    val phone: String = "",

    @SerializedName("receiver")
    val receiver: String = "",

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("totalFee")
    val totalFee: Double = 0.0,

    @SerializedName("totalPrice")
    val totalPrice: Double = 0.0

) {
    /**
     * Wraps the thumbnail so that the JSON can carry it as a nested goods object.
     */
    data class Goods(
        @SerializedName("thumbnail")
        val thumbnail: String = ""
    )

    /**
     * Parses the text again on every read, so the result follows later changes to the mutable
     * logisticsRecord.
     */
    val logisticsRecordList: List<LogisticsRecord> get() {
        return GsonUtils.fromJson(logisticsRecord, GsonUtils.getListType(LogisticsRecord::class.java))
    }

    /**
     * Inside this class, this nested type shadows the top-level LogisticsRecord, so the parse
     * above builds these entries.
     */
    data class LogisticsRecord(
        @SerializedName("context")
        val context: String = "",

        @SerializedName("ftime")
        val ftime: String = "",

        @SerializedName("time")
        val time: String = ""
    )
}
