/*
 * Tags the set-password step of the forgotten-password flow.
 */
package com.melbelia.inquiry.doctor.business.other

/**
 * Adds no members beyond ISetPassword's confirm; it serves only as a type tag.
 */
interface IForgetPasswordSetPassword : ISetPassword
