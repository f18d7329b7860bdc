/*
 * Wraps the quick-prescription endpoints for paging by category, fetching, reordering, adding,
 * editing, deleting and converting one entry. Every method posts a JSON body to its own path and
 * parses the reply with a ResponseParser typed to the result, and the write calls expect a String.
 * The request objects for add and update are nested under a single "quickMedicineList" key. Ids
 * and paging values sit at the top level of the body.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.GetQuickMedicineListType
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListAdd
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListUpdate
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import com.pelvatro.base.util.stringKeyMap
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object QuickMedicineListApi {

    /**
     * 根据分类获取快捷开药处方列表<br/>
     */
    fun getQuickMedicineList(type: GetQuickMedicineListType, page: Int):
            IAwait<List<QuickDrugOrder>> {
        // The empty anonymous ResponseParser subclass keeps List<QuickDrugOrder> in its superclass
        // signature, which a plain generic call would lose to type erasure.
        return RxHttp.postJson("/api/quickMedicineList/getQuickMedicineList")
                .add("type", type.intValue)
                .add("page", page)
                .toParser(object : ResponseParser<List<QuickDrugOrder>>() {})
    }

    /**
     * 获取快捷开药处方单个信息
     */
    fun getQuickMedicineItem(id: String): IAwait<QuickDrugOrder> {
        return RxHttp.postJson("/api/quickMedicineList/getQuickMedicineItem")
                .add("id", id)
                .toParser(object : ResponseParser<QuickDrugOrder>() {})
    }

    /**
     * 快捷开药处方排序<br/>
     *
     * otherId 为空时不提交该字段
     */
    fun changeSort(id: String, otherId: String? = null): IAwait<String> {
        return RxHttp.postJson("/api/quickMedicineList/changeSort")
                .add("id", id)
                .apply {
                    // Inside apply, add resolves on the request builder, not on this object's own
                    // add. A null otherId leaves the key out of the body.
                    otherId?.let { add("otherId", it) }
                }
                .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 添加开药处方
     */
    fun add(quickMedicineListAdd: QuickMedicineListAdd): IAwait<String> {
        return RxHttp.postJson("/api/quickMedicineList/add")
                .add("quickMedicineList", quickMedicineListAdd.stringKeyMap)
                .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 编辑开药处方
     */
    fun update(quickMedicineListUpdate: QuickMedicineListUpdate): IAwait<String> {
        return RxHttp.postJson("/api/quickMedicineList/update")
                .add("quickMedicineList", quickMedicineListUpdate.stringKeyMap)
                .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 删除记录<br/>
     */
    fun del(ids: List<String>): IAwait<String> {
        // All ids go in one request as a single list value under "ids".
        return RxHttp.postJson("/api/quickMedicineList/del")
                .add("ids", ids)
                .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 转成专属处方
     */
    fun transToPocket(id: String): IAwait<String> {
        return RxHttp.postJson("/api/quickMedicineList/transToPocket")
                .add("id", id)
                .toParser(object : ResponseParser<String>() {})
    }

}
