/*
 * An empty interface with no supertype and no members.
 */
package com.melbelia.inquiry.doctor.business

interface IFreeClinics {
}
