/*
 * Wraps the goods-comment endpoints as JSON POST calls. Each call returns an IAwait whose result a
 * ResponseParser subclass turns into evaluations or a string. Paged lists send the page number in
 * the body, while the per-order and per-goods lookups send their ids instead.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Evaluation
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object GoodsCommentApi {

    fun getDoctorCommentList(page: Int): IAwait<List<Evaluation>> {
        return RxHttp.postJson("/api/goodsComment/getDoctorCommentList")
            .add("page",page)
            .toParser(object : ResponseParser<List<Evaluation>>() {})
    }

    fun getOrderComment(orderId: Long): IAwait<List<Evaluation>> {
        return RxHttp.postJson("/api/goodsComment/getOrderComment")
            .add("orderId", orderId)
            .toParser(object : ResponseParser<List<Evaluation>>() {})
    }

    fun getCommentList(goodsId: Long, page: Int): IAwait<List<Evaluation>> {
        return RxHttp.postJson("/api/goodsComment/getCommentList")
            .add("goodsId", goodsId)
            .add("page", page)
            .toParser(object : ResponseParser<List<Evaluation>>() {})
    }

    fun manageComment(commentId: Long, status: Int): IAwait<String> {
        return RxHttp.postJson("/api/goodsComment/manageComment")
            .add("commentId", commentId)
            .add("status", status)
            .toParser(object : ResponseParser<String>() {})
    }
}
