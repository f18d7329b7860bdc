/*
 * Wraps the doctor's pocket endpoints for adding, listing, removing, updating and clearing items.
 * Each method posts JSON and returns an IAwait with its own parser. The methods differ in how they
 * shape the body: flattened map, optional key, single id, nested object, or empty.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.GetPocketListShopType
import com.melbelia.inquiry.doctor.api.request.UpdatePocket
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.pelvatro.base.util.stringKeyMap
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object DoctorPocketApi {

    // 提交上传物品
    fun addGoods(pocket: Pocket): IAwait<String> {
        // addAll spreads the pocket's stringKeyMap across the top level of the body instead of
        // nesting it under one key.
        return RxHttp.postJson("/api/doctorPocket/addGoods")
                .addAll(pocket.stringKeyMap)
                .toParser(PocketAddGoodsParser())
    }

    //获取药袋列表
    fun getPocketList(shopType: GetPocketListShopType? = null): IAwait<Pocket> {
        // With the default null shopType the request carries an empty body.
        return RxHttp.postJson("/api/doctorPocket/getPocketList")
                .apply {
                    // A null shopType leaves the key out entirely rather than sending it as null.
                    if (shopType != null) {
                        // shopType is sent as its intValue rather than as the object itself.
                        add("shopType", shopType.intValue)
                    }
                }
                .toParser(PocketListParser())
    }

    // 删除药袋中的项目
    fun remove(id: String): IAwait<String> {
        return RxHttp.postJson("/api/doctorPocket/remove")
                .add("id", id)
                .toParser(PocketRemoveParser())
    }

    // 修改药袋
    fun updatePocket(pocket: UpdatePocket): IAwait<Drug> {
        // Here the object is nested under the pocket key, unlike addGoods, which flattens its map.
        return RxHttp.postJson("/api/doctorPocket/updatePocket")
                .add("pocket", pocket)
                .toParser(PocketUpdateParser())
    }

    // 清空药袋
    fun clear(): IAwait<String> {
        // No fields are added; the whole pocket is cleared by this single call.
        return RxHttp.postJson("/api/doctorPocket/clear")
                .toParser(PocketClearParser())
    }
}
