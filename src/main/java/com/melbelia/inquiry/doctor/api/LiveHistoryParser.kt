/*
 * Response parser typed to a Live list, used by DoctorLiveApi.getLiveHistory.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Live
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class LiveHistoryParser : ResponseParser<List<Live>>()
