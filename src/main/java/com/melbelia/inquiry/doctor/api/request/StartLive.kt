/*
 * Request data for starting a live session; all four string fields default to empty.
 */
package com.melbelia.inquiry.doctor.api.request

data class StartLive(
        var liveDate: String = "",
        var name: String = "",
        var startTime: String = "",
        var endTime: String = ""
)
