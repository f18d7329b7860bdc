/*
 * Holds the remaining seconds with an online flag, and both are required.
 */
package com.melbelia.inquiry.doctor.api.response

data class RemainTime(
    val remainSeconds: Int,
    val isOnline: Boolean
)
