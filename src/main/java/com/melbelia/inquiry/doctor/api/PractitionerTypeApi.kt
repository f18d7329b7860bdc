/*
 * Requests the practitioner types with a JSON POST that takes no parameters, and parses the result
 * into a list of the PractitionerType type nested in Certification.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object PractitionerTypeApi {

    fun getAppList(): IAwait<List<Certification.PractitionerType>> {
        return RxHttp.postJson("/api/practitionerType/getAppList")
            .toParser(object : ResponseParser<List<Certification.PractitionerType>>() {})
    }
}
