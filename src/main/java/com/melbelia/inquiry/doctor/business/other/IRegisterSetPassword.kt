/*
 * Tags the set-password step of the registration flow.
 */
package com.melbelia.inquiry.doctor.business.other

/**
 * Adds no members beyond ISetPassword's confirm; it serves only as a type tag.
 */
interface IRegisterSetPassword : ISetPassword
