/*
 * Response parser giving a String result for DoctorApi.bindOtherAuth.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class BindOtherAuthParser : ResponseParser<String>()
