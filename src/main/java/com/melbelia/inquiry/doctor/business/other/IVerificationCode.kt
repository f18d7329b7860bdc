/*
 * Defines the step that runs once a code has been entered.
 */
package com.melbelia.inquiry.doctor.business.other

/**
 * Each flow implements codeInputCompleted as a suspend call that receives the entered code.
 */
interface IVerificationCode {
    suspend fun codeInputCompleted(code: String)
}
