/*
 * Builds the help-center requests: a paged article list, one article by id, and an about-us
 * article, all parsed into HelpArticle values.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.HelpArticle
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object HelpCenterArticleApi {

    fun getHelpCenterList(page: Int): IAwait<List<HelpArticle>> {
        return RxHttp.postJson("/api/helpCenterArticle/helpCenterList")
            .add("page", page)
            .toParser(object : ResponseParser<List<HelpArticle>>() {})
    }

    fun getHelpArticleDetail(id: Long): IAwait<HelpArticle> {
        return RxHttp.postJson("/api/helpCenterArticle/getDetail")
            .add("id", id)
            .toParser(object : ResponseParser<HelpArticle>() {})
    }

    /**
     * Sends no body fields and uses its own path, so unlike the detail call it takes no article
     * id.
     */
    fun aboutUs(): IAwait<HelpArticle> {
        return RxHttp.postJson("/api/aboutUsArticle/getDetail")
            .toParser(object : ResponseParser<HelpArticle>() {})
    }
}
