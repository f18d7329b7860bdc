/*
 * Response parser giving a CityDetail for DoctorApi.getCityDetail.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.CityDetail
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class GetCityDetailParser : ResponseParser<CityDetail>()
