/*
 * Contract for one phone-change step: its layout, sending a code, and checking it.
 */
package com.melbelia.inquiry.doctor.business.mine

interface IChangePhoneNumber {
    val bindLayout: Int

    suspend fun verificationCode(phone: String, verificationCode: String)

    suspend fun sendVerificationCode(phone: String)
}
