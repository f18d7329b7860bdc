/*
 * Response parser giving a String result for DoctorApi.sendCall.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class SendCallParser : ResponseParser<String>()
