/*
 * Defines the step that submits a chosen password.
 */
package com.melbelia.inquiry.doctor.business.other

/**
 * Each flow implements confirm as a suspend call that receives the new password.
 */
interface ISetPassword {
    suspend fun confirm(password: String)
}
