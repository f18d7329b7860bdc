/*
 * Gson request body for adding a prescription template or favourite medicine: advice texts, a
 * name, a prescription, a list of SKU id and quantity pairs, and an integer type.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

//添加处方模板和收藏药物请求
data class QuickMedicineListAdd(
    //用药医嘱
    @SerializedName("directions")
    var directions: String = "",
    //服药医嘱
    @SerializedName("medicalAdvice")
    var medicalAdvice: String = "",
    //名称
    @SerializedName("name")
    var name: String = "",
    //处方
    @SerializedName("prescription")
    var prescription: String = "",
    //处方模板快速开方list
    @SerializedName("quickMedicineItems")
    var quickMedicineItems: List<QuickMedicineItem>? = listOf<QuickMedicineItem>(),
    //类型   1在线商城   2 中药房   3 制剂药房
    @SerializedName("type")
    var type: Int = 0
) {
    /**
     * goodsSku is nullable here, so an item may be sent without a SKU object, unlike Goods in
     * PushProduct.
     */
    data class QuickMedicineItem(
        //商品的内容
        @SerializedName("goodsSku")
        var goodsSku: GoodsSku? = GoodsSku(),
        //购买数量
        @SerializedName("num")
        var num: Int = 0
    ) {
        data class GoodsSku(
            @SerializedName("id")
            var id: String = ""
        )
    }

    /**
     * The type field stores the raw integer rather than this enum, so callers pass intValue; for
     * example, PREPARATION_PHARMACY.intValue gives 3.
     */
    enum class Type(val intValue: Int) {
        ONLINE_SHOPPING_MALL(1),
        CHINESE_MEDICINE_MALL(2),
        PREPARATION_PHARMACY(3)
    }
}
