/*
 * Gson request body for updating a quick medicine list. The outer object holds text fields and a
 * numeric type, plus nested items that each point to a goods SKU by id and carry a quantity. Every
 * field has a default, so Kotlin also generates a no-argument constructor.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

class QuickMedicineListUpdate(
        @SerializedName("id")
        var id: String = "",
        @SerializedName("directions")
        var directions: String = "",
        @SerializedName("medicalAdvice")
        var medicalAdvice: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("prescription")
        var prescription: String = "",
        @SerializedName("quickMedicineItems")
        var quickMedicineItems: List<QuickMedicineItem>? = emptyList(),
        @SerializedName("type")
        var type: Int = 0
) {
    /**
     * goodsSku and the outer item list are nullable, so an explicit JSON null replaces their
     * non-null defaults.
     */
    data class QuickMedicineItem(
            @SerializedName("goodsSku")
            var goodsSku: GoodsSku? = GoodsSku(),
            @SerializedName("num")
            var num: Int = 0,
            @SerializedName("id")
            var id: String = ""
    ) {
        data class GoodsSku(
                @SerializedName("id")
                var id: String = ""
        )
    }

    /**
     * The type field is a raw Int, so callers pass intValue, for example 3 for
     * PREPARATION_PHARMACY.
     */
    enum class Type(val intValue: Int) {
        ONLINE_SHOPPING_MALL(1),
        CHINESE_MEDICINE_MALL(2),
        PREPARATION_PHARMACY(3)
    }
}
