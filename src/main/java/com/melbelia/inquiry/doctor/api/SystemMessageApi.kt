/*
 * Builds JSON POST requests for system messages. Each reply is parsed into a Message, a list of
 * them, or a Long unread count. The list is paged by an Int, and details are looked up by a Long
 * id.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Message
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * The most-recent and unread-count calls add no fields, so their JSON body carries no arguments.
 */
object SystemMessageApi {
    /**
     *获取系统消息
     */
    fun getMessageList(page: Int): IAwait<List<Message>> =
        RxHttp.postJson("/api/systemMessage/getMessageList")
            .add("page", page)
            .toParser(object : ResponseParser<List<Message>>() {})

    /**
     *获取消息详情
     */
    fun getDetail(id: Long): IAwait<Message> =
        RxHttp.postJson("/api/systemMessage/getDetail")
            .add("id", id)
            .toParser(object : ResponseParser<Message>() {})

    /**
     * 获取最近的一条消息
     */
    fun getRecentMessage(): IAwait<Message> =
        RxHttp.postJson("/api/systemMessage/getRecentMessage")
            .toParser(object : ResponseParser<Message>() {})

    /**
     * 获取未读消息数
     */
    fun getUnReadCount(): IAwait<Long> =
        RxHttp.postJson("/api/systemMessage/getUnReadCount")
            .toParser(object : ResponseParser<Long>() {})
}
