/*
 * A marker that extends the empty IClinics and declares nothing of its own.
 */
package com.melbelia.inquiry.doctor.business

interface IMyClinic : IClinics {
}
