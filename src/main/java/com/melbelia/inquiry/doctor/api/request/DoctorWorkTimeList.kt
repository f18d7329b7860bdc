/*
 * Carries a read-only List of WorkTime entries behind a reassignable property.
 */
package com.melbelia.inquiry.doctor.api.request

import com.melbelia.inquiry.doctor.api.response.WorkTime

data class DoctorWorkTimeList(var timeList:List<WorkTime>)
