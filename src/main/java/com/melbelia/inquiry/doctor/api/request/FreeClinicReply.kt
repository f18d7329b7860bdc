/*
 * Models a free-clinic reply with the same fields and goods shape as FinishConsultOrder, but with
 * doctorReply in place of consultInfo. Its Goods types are separate nested classes, so a goods
 * list from one cannot be assigned to the other.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

/**
 * goodsList is nullable but defaults to an empty list, so code reading it must handle both null
 * and empty.
 */
data class FreeClinicReply(
        @SerializedName("directions")
        var directions: String = "",
        @SerializedName("doctorReply")
        var doctorReply: String = "",
        @SerializedName("goodsList")
        var goodsList: List<Goods>? = listOf(),
        @SerializedName("id")
        var id: String = "",
        @SerializedName("medicalAdvice")
        var medicalAdvice: String = "",
        @SerializedName("prescription")
        var prescription: String = ""
) {
    data class Goods(
            @SerializedName("goodsSku")
            val goodsSku: GoodsSku? = GoodsSku(),
            @SerializedName("num")
            val num: Int = 0
    ) {
        data class GoodsSku(
                @SerializedName("id")
                var id: String = ""
        )
    }
}
