/*
 * Wraps the clinic endpoints as stateless request builders. Each function posts a JSON body and
 * passes the reply to a ResponseParser, which yields clinic lists, one Clinic, a Certification,
 * binding records or a plain String. Request objects such as AuthClinics are flattened with
 * stringKeyMap and nested under one "clinics" key instead of being sent as top-level fields.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.AuthClinics
import com.melbelia.inquiry.doctor.api.request.GetDoctorClinicsList
import com.melbelia.inquiry.doctor.api.request.UpdateClinics
import com.melbelia.inquiry.doctor.api.response.BindingRecord
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import com.pelvatro.base.util.stringKeyMap
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object ClinicsApi {
    /**
     * Works like the expression-bodied functions below, except that the IAwait<List<Clinic>>
     * return type is written out here. The others infer their type from toParser.
     */
    fun getMyClinics(): IAwait<List<Clinic>> {
        return RxHttp.postJson("/api/clinics/getMyClinics")
                .toParser(object : ResponseParser<List<Clinic>>() {})
    }

    fun getMyBindClinics() =
        RxHttp.postJson("/api/clinics/getMyBindClinics")
            .toParser(object : ResponseParser<List<Clinic>>() {})

    /**
     * The filter map goes under "clinics" and page sits beside it at the top level, giving a body
     * shaped like {clinics: {...}, page: 2}.
     */
    fun getDoctorClinicsList(getDoctorClinicsList: GetDoctorClinicsList, page: Int) =
        RxHttp.postJson("/api/clinics/getDoctorClinicsList")
            .add("clinics", getDoctorClinicsList.stringKeyMap)
            .add("page", page)
            .toParser(object : ResponseParser<List<Clinic>>() {})

    /**
     * Binding and relieveBinding both send only the clinic id and read the reply as a String.
     */
    fun submitBinding(id: String) =
        RxHttp.postJson("/api/clinics/submitBinding")
            .add("id", id)
            .toParser(object : ResponseParser<String>() {})

    fun relieveBinding(id: String) =
        RxHttp.postJson("/api/clinics/relieveBinding")
            .add("id", id)
            .toParser(object : ResponseParser<String>() {})

    fun getBindingRecord(page: Int) =
        RxHttp.postJson("/api/clinics/getBindingRecord")
            .add("page", page)
            .toParser(object : ResponseParser<List<BindingRecord>>() {})

    fun authClinics(authClinics: AuthClinics) =
        RxHttp.postJson("/api/clinics/authClinics")
            .add("clinics", authClinics.stringKeyMap)
            .toParser(object : ResponseParser<String>() {})

    fun updateClinics(updateClinics: UpdateClinics) =
        RxHttp.postJson("/api/clinics/updateClinics")
            .add("clinics", updateClinics.stringKeyMap)
            .toParser(object : ResponseParser<String>() {})

    fun getRecentestAuthRecord() =
        RxHttp.postJson("/api/clinics/getRecentestAuthRecord")
            .toParser(object : ResponseParser<Certification>() {})

    /**
     * The coordinates are added as Double values beside clinicsId.
     */
    fun getClinicsDetail(clinicsId: String, lng: Double, lat: Double) =
        RxHttp.postJson("/api/clinics/getClinicsDetail")
            .add("clinicsId", clinicsId)
            .add("lng", lng)
            .add("lat", lat)
            .toParser(object : ResponseParser<Clinic>() {})

    /**
     * This is a getter, not a stored value, so each read builds a fresh request.
     */
    val myClinicsList
        get() = RxHttp.postJson("/api/clinics/getMyClinicsList")
            .toParser(object : ResponseParser<List<Clinic>>() {})
}
