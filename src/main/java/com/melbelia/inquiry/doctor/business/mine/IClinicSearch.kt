/*
 * Clinic-search variant of IBindingClinics: shows a clinic-search ClinicsFragment and uses
 * ClinicSearchFragment's class name as its completion tag.
 */
package com.melbelia.inquiry.doctor.business.mine

import androidx.fragment.app.Fragment
import com.melbelia.inquiry.doctor.business.ClinicSearchFragment
import com.melbelia.inquiry.doctor.business.ClinicsFragment

interface IClinicSearch : IBindingClinics {
    /**
     * The getter builds a new fragment on every read.
     */
    override val fragment: Fragment
        get() = ClinicsFragment.clinicSearchNewInstance()

    override fun getClinicSearchCompleteTag(): String = ClinicSearchFragment::class.java.name
}
