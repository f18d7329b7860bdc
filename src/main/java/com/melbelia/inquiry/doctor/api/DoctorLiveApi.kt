/*
 * Wraps the doctor's live room endpoints, and each call posts a JSON body and returns an IAwait
 * bound to its own parser. getCurrentLive and getOpenLiveInfo send empty bodies. getLiveHistory
 * sends a page, and openLive sends a cover image and title.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Live
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object DoctorLiveApi {

    // 获取正在直播的直播间
    fun getCurrentLive(): IAwait<Live> {
        return RxHttp.postJson("/api/doctorLive/getCurrentLive")
                .toParser(CurrentLiveParser())
    }

    // 医生端获取直播历史
    fun getLiveHistory(page: Int): IAwait<List<Live>> {
        return RxHttp.postJson("/api/doctorLive/getLiveHistory")
                .add("page", page)
                .toParser(LiveHistoryParser())
    }

    // 开启直播间
    fun openLive(coverImage: String, title: String): IAwait<Live> {
        // Both strings are sent as given; no empty-value check happens here.
        return RxHttp.postJson("/api/doctorLive/openLive")
                .add("coverImage", coverImage)
                .add("title", title)
                .toParser(OpenLiveParser())
    }

    // 获取当前开启的直播间
    fun getOpenLiveInfo(): IAwait<Live> {
        return RxHttp.postJson("/api/doctorLive/getOpenLiveInfo")
                .toParser(OpenLiveInfoParser())
    }
}
