/*
 * Gson request body naming the pushing user by id and listing goods as SKU id plus quantity, with
 * a flag for pushing the retreat price; every field has a default, so an empty instance can be
 * built and filled.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

data class PushProduct(
    //推送人
    @SerializedName("appUser")
    val appUser: AppUser = AppUser(),
    //货物列表
    @SerializedName("goodsList")
    var goodsList: List<Goods>? = listOf<Goods>(),
    @SerializedName("isPushRetreatPrice")
    var isPushRetreatPrice: Boolean = false
) {
    data class AppUser(
        //用户id
        @SerializedName("id")
        var id: String = ""
    )

    data class Goods(
        //商品的内容
        @SerializedName("goodsSku")
        val goodsSku: GoodsSku = GoodsSku(),
        //购买数量
        @SerializedName("num")
        var num: Int = 0
    ) {
        /**
         * Only the SKU id is sent, nested under goodsSku inside each goods entry.
         */
        data class GoodsSku(
            @SerializedName("id")
            var id: String = ""
        )
    }

}
