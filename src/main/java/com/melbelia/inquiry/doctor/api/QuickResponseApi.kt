/*
 * Wraps the quick-reply endpoints for a paged list by category, create, edit, fetch, bulk delete
 * and reorder. Each method sends a JSON POST to its own path and parses the reply with a
 * ResponseParser typed to the result. Create and edit build a small map and nest it under
 * "quickResponse", while the other calls put their fields at the top level.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.GetQuickResListType
import com.melbelia.inquiry.doctor.api.request.QuickResponseAddType
import com.melbelia.inquiry.doctor.api.response.QuickReply
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object QuickResponseApi {

    /**
     * 根据分类获取快捷回复列表<br/>
     */
    fun getQuickResList(type: GetQuickResListType, page: Int): IAwait<List<QuickReply>> {
        return RxHttp.postJson("/api/quickResponse/getQuickResList")
                .add("type", type.intValue)
                .add("page", page)
                .toParser(object : ResponseParser<List<QuickReply>>() {})
    }

    /**
     * 新建快捷回复<br/>
     */
    fun add(type: QuickResponseAddType, content: String): IAwait<String> {
        // Only the type's intValue and the text go in. For a content of "See you" the body is
        // {"quickResponse":{"type": type.intValue, "content":"See you"}}.
        val quickResponse = mapOf(
                "type" to type.intValue,
                "content" to content,
        )
        return RxHttp.postJson("/api/quickResponse/add")
                .add("quickResponse", quickResponse)
                .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 编辑快捷回复
     */
    fun update(id: String, content: String): IAwait<String> {
        // Unlike add, this map carries just the id and the new content, so no type is sent.
        val quickResponse = mapOf(
                "id" to id,
                "content" to content,
        )
        return RxHttp.postJson("/api/quickResponse/update")
                .add("quickResponse", quickResponse)
                .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 根据id获取快捷回复详情
     */
    fun get(id: String): IAwait<QuickReply> {
        return RxHttp.postJson("/api/quickResponse/get")
                .add("id", id)
                .toParser(object : ResponseParser<QuickReply>() {})
    }

    /**
     * 删除记录
     */
    fun del(ids: List<String>): IAwait<String> {
        return RxHttp.postJson("/api/quickResponse/del")
                .add("ids", ids)
                .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 快捷回复排序<br/>
     *
     * otherId 为空时不提交该字段
     */
    fun changeSort(id: String, otherId: String? = null): IAwait<String> {
        return RxHttp.postJson("/api/quickResponse/changeSort")
                .add("id", id)
                .apply {
                    // As in the quick-prescription API, a null otherId omits the key, so the body
                    // is then just the id.
                    otherId?.let { add("otherId", it) }
                }
                .toParser(object : ResponseParser<String>() {})
    }

}
