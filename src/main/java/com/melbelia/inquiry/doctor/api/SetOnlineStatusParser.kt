/*
 * Response parser giving a String result for DoctorApi.setOnlineStatus.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class SetOnlineStatusParser : ResponseParser<String>()
