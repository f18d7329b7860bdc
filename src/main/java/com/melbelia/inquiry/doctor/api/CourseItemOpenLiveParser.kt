package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Live
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

/**
 * 课程下直播开放
 */
class CourseItemOpenLiveParser : ResponseParser<Live>()
