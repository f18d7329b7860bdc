/*
 * Response parser giving a String result for DoctorApi.changePhone.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class ChangePhoneParser : ResponseParser<String>()
