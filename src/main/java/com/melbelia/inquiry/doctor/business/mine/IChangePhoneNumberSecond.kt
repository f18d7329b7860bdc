/*
 * Fixes the second step's layout; both suspend calls are left to implementers.
 */
package com.melbelia.inquiry.doctor.business.mine

import com.melbelia.inquiry.doctor.R

interface IChangePhoneNumberSecond : IChangePhoneNumber {

    override val bindLayout: Int get() = R.layout.activity_change_phone_number_second

}
