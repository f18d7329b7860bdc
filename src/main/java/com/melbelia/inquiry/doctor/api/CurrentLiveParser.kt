/*
 * Response parser typed to Live, used by DoctorLiveApi.getCurrentLive.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Live
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class CurrentLiveParser : ResponseParser<Live>()
