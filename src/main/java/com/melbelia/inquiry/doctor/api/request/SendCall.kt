/*
 * Immutable call request holding type codes and user and doctor ids.
 */
package com.melbelia.inquiry.doctor.api.request

data class SendCall(
        val type: Int,
        val userId: Long,
        val doctorId: Long,
        val callType: Int
)
