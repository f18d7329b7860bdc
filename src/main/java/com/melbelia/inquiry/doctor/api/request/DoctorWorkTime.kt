/*
 * Wraps one WorkTime in a mutable property, with data-class equality, hashCode and copy.
 */
package com.melbelia.inquiry.doctor.api.request

import com.melbelia.inquiry.doctor.api.response.WorkTime

data class DoctorWorkTime(var doctorWorkTime: WorkTime)
