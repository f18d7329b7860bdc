/*
 * Response parser giving a String result for DoctorApi.feedBack.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class FeedBackParser : ResponseParser<String>()
