/*
 * Response parser giving a String result for DoctorApi.removeBinding.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class RemoveBindingParser : ResponseParser<String>()
