/*
 * Tags the phone-entry step of the registration flow.
 */
package com.melbelia.inquiry.doctor.business.other

/**
 * Adds no members beyond IVerifyPhone's getVerificationCode; it serves only as a type tag.
 */
interface IRegisterVerifyPhone : IVerifyPhone
