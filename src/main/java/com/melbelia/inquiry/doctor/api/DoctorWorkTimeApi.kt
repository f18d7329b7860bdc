/*
 * Wraps the doctor work-time endpoints. Each method posts a JSON body through RxHttp and returns a
 * parser typed to the result it expects, and no state is kept between calls.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.UpdateWorkTime
import com.melbelia.inquiry.doctor.api.response.WorkTime
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 医生出诊时间API
 */
object DoctorWorkTimeApi {

    /**
     * Sends doctorId together with the given string under the key data, and parses the reply as a
     * list of WorkTime.
     */
    fun getWorkTime(doctorId: String, data: String) = RxHttp.postJson("/api/doctorWorkTime/getWorkTime")
        .add("doctorId", doctorId)
        .add("data", data)
        .toParser(object : ResponseParser<List<WorkTime>>() {})

    /**
     * Uses the same endpoint as the overload above, but nests the whole UpdateWorkTime under
     * doctorWorkTime and expects one WorkTime instead of a list.
     */
    fun getWorkTime(doctorWorkTime: UpdateWorkTime) = RxHttp.postJson("/api/doctorWorkTime/getWorkTime")
        .add("doctorWorkTime", doctorWorkTime)
        .toParser(object : ResponseParser<WorkTime>() {})

    /**
     * Shares its endpoint and timeList key with saveNewDoctorWorkTime, and the result is parsed as
     * a String.
     */
    fun saveDoctorWorkTime(timeList: List<WorkTime>) = RxHttp.postJson("/api/doctorWorkTime/saveDoctorWorkTime")
        .add("timeList", timeList)
        .toParser(object : ResponseParser<String>() {})

    /**
     * Posts UpdateWorkTime items where saveDoctorWorkTime posts WorkTime items, with an otherwise
     * identical request.
     */
    fun saveNewDoctorWorkTime(timeList: List<UpdateWorkTime>) = RxHttp.postJson("/api/doctorWorkTime/saveDoctorWorkTime")
        .add("timeList", timeList)
        .toParser(object : ResponseParser<String>() {})

    /**
     * Takes only a date, and no doctor id is sent.
     */
    fun getWorkTimeListOfDate(date: String) = RxHttp.postJson("/api/doctorWorkTime/getWorkTimeListOfDate")
        .add("date", date)
        .toParser(object : ResponseParser<List<WorkTime>>() {})

}
