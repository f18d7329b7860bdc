/*
 * Fixes the first step's layout; both suspend calls are left to implementers.
 */
package com.melbelia.inquiry.doctor.business.mine

import com.melbelia.inquiry.doctor.R

interface IChangePhoneNumberFirst : IChangePhoneNumber {

    override val bindLayout: Int get() = R.layout.activity_change_phone_number_first

}
