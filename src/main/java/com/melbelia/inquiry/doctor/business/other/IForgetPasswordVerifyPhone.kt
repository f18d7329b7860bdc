/*
 * Tags the phone-entry step of the forgotten-password flow.
 */
package com.melbelia.inquiry.doctor.business.other

/**
 * Adds no members beyond IVerifyPhone's getVerificationCode; it serves only as a type tag.
 */
interface IForgetPasswordVerifyPhone : IVerifyPhone
