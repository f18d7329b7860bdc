/*
 * Response parser giving a Version for DoctorApi.findLatest.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Version
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class FindLatestParser : ResponseParser<Version>()
