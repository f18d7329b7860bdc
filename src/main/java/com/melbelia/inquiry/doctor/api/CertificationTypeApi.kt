/*
 * Requests the doctor certification types with a JSON POST that has no parameters, and parses the
 * reply as a list of Certification.CertificationType.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object CertificationTypeApi {

    fun getDoctorCertificationType() =
        RxHttp.postJson("/api/certificationType/getDoctorCertificationType")
            .toParser(object : ResponseParser<List<Certification.CertificationType>>() {})
}
