/*
 * Tags the code-entry step of the forgotten-password flow.
 */
package com.melbelia.inquiry.doctor.business.other

/**
 * Adds no members beyond IVerificationCode's codeInputCompleted; it serves only as a type tag.
 */
interface IForgetPasswordVerificationCode : IVerificationCode
