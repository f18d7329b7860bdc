/*
 * Request body that sets a pocket entry's quantity and the SKU bought with it.
 */
package com.melbelia.inquiry.doctor.api.request

data class UpdatePocket(
    //口袋id
    var id: Long = 0,
    //数量
    var num:Int=0,
    //口袋购买商品SKU
    var goodsSku:GoodsSku?=null
){
    data class GoodsSku(
        //商品skuid
        var id:Long=0
    )
}
