/*
 * Models a finished consultation as Gson-mapped fields: the consult text, directions, medical
 * advice, prescription, an id and a list of goods. Each goods entry pairs a SKU id with a count.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName repeats its property name, so the JSON keys stay fixed even if a property is
 * renamed. Because every parameter has a default, a no-argument constructor also exists.
 */
data class FinishConsultOrder(
        @SerializedName("consultInfo")
        var consultInfo: String = "",
        @SerializedName("directions")
        var directions: String = "",
        @SerializedName("goodsList")
        var goodsList: List<Goods>? = listOf(),
        @SerializedName("id")
        var id: String = "",
        @SerializedName("medicalAdvice")
        var medicalAdvice: String = "",
        @SerializedName("prescription")
        var prescription: String = ""
) {
    /**
     * With no arguments, an entry has a count of 0 and a SKU whose id is empty.
     */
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
