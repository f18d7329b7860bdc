/*
 * Holds a quick drug order template as parsed by Gson, and maps its drug items into the item
 * shapes of two request bodies. Both getters rebuild their lists from quickMedicineItems on every
 * read, and give null when that list is null.
 */
package com.melbelia.inquiry.doctor.api.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melbelia.inquiry.doctor.api.request.PushProduct
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListUpdate
import com.google.gson.annotations.SerializedName

data class QuickDrugOrder(
    @SerializedName("directions") val directions: String = "", //煎法
    @SerializedName("id") val id: String = "",
    @SerializedName("medicalAdvice") val medicalAdvice: String = "", //遵医嘱事项
    @SerializedName("name") val name: String = "", //模板名称
    @SerializedName("prescription") val prescription: String = "", //处方
    @SerializedName("type") val type: Int = 0,
    @SerializedName("quickMedicineItems") var quickMedicineItems: List<Drug>? = emptyList(),
    override var itemType: Int = 0,
) : MultiItemEntity {
    /**
     * Each result item copies num and id from its drug.
     */
    val quickMedicineListUpdateQuickMedicineItems: List<QuickMedicineListUpdate.QuickMedicineItem>?
        get() {
            return quickMedicineItems?.map {
                QuickMedicineListUpdate.QuickMedicineItem().apply {
                    num = it.num
                    goodsSku =
                        QuickMedicineListUpdate.QuickMedicineItem.GoodsSku().also { g -> it.goodsSku?.id?.let { g.id = it } }
                    id = it.id
                }
            }
        }
    /**
     * Same mapping as above, but it builds Goods objects from a sku and num only, with no id.
     */
    val pushProductGoodsList: List<PushProduct.Goods>?
        get() = quickMedicineItems?.map {
            PushProduct.Goods(
                PushProduct.Goods.GoodsSku().also { g -> it.goodsSku?.id?.let { g.id = it } },
                it.num
            )
        }
}
