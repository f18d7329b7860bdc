/*
 * Sends a JSON POST with no parameters for clinical departments and parses the reply as a list of
 * Certification.ClinicalDepartment entries.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object ClinicalDepartmentApi {

    fun getDoctorClinicalDepartment() =
        RxHttp.postJson("/api/clinicalDepartment/getDoctorClinicalDepartment")
            .toParser(object : ResponseParser<List<Certification.ClinicalDepartment>>() {})
}
