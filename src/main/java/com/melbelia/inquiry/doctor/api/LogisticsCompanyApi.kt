/*
 * Fetches the logistics companies with a single JSON POST that takes no parameters, and parses the
 * result into LogisticsCompany entries.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.LogisticsCompany
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object LogisticsCompanyApi {

    fun getCompanyList(): IAwait<List<LogisticsCompany>> {
        return RxHttp.postJson("/api/logisticsCompany/getCompanyList").toParser(object : ResponseParser<List<LogisticsCompany>>() {})
    }
}
