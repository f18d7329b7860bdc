/*
 * Defines the step that requests a code for a phone number.
 */
package com.melbelia.inquiry.doctor.business.other

/**
 * Each flow implements getVerificationCode as a suspend call that receives the phone number.
 */
interface IVerifyPhone {
    suspend fun getVerificationCode(phone: String)
}
