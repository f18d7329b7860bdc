/*
 * Tags the code-entry step of the registration flow.
 */
package com.melbelia.inquiry.doctor.business.other

/**
 * Adds no members beyond IVerificationCode's codeInputCompleted; it serves only as a type tag.
 */
interface IRegisterVerificationCode : IVerificationCode
