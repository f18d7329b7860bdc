/*
 * Contract pairing the clinics fragment to show with its search-completion tag.
 */
package com.melbelia.inquiry.doctor.business.mine

import androidx.fragment.app.Fragment

interface IBindingClinics {

    val fragment: Fragment

    fun getClinicSearchCompleteTag(): String
}
