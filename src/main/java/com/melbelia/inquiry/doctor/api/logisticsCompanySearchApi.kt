package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.LogisticsCompany
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * The ClinicsIdParam value is added whole under the key "clinics", and the reply is parsed as a list.
 */
object logisticsCompanySearchApi {


    /**
     * 搜索物流公司列表
     */
    fun getCompanyList(clinics: ClinicsIdParam): IAwait<List<LogisticsCompany>> =
        RxHttp.postJson("/api/logisticsCompany/search")
            .add("clinics", clinics)
            .toParser(object : ResponseParser<List<LogisticsCompany>>() {})
}
