/*
 * Pairs a numeric id with a name, which default to zero and an empty string.
 */
package com.melbelia.inquiry.doctor.api.response

data class CityDetail(
    val id: Long=0,
    val name: String=""
)
