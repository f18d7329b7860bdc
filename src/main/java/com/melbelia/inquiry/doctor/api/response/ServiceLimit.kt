/*
 * Per-service price and duration caps, for first visits and follow-up consultations.
 */
package com.melbelia.inquiry.doctor.api.response

data class ServiceLimit constructor(
        var id: Long,
        var name: String,
        var maxPrice: Double,
        var maxReconsultPrice: Double,
        var maxReconsultMinute: Int,
        var maxMinute: Int
)
