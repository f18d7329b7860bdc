/*
 * Response parser giving a String result for DoctorApi.setCity.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class SetCityParser : ResponseParser<String>()
