/*
 * Binding-clinic variant of IBindingClinics: shows a binding-clinic ClinicsFragment and uses
 * BindingClinicFragment's class name as its completion tag.
 */
package com.melbelia.inquiry.doctor.business.mine

import androidx.fragment.app.Fragment
import com.melbelia.inquiry.doctor.business.BindingClinicFragment
import com.melbelia.inquiry.doctor.business.ClinicsFragment

interface IBindingClinic : IBindingClinics {
    /**
     * The getter builds a new fragment on every read.
     */
    override val fragment: Fragment
        get() = ClinicsFragment.bindingClinicNewInstance()

    override fun getClinicSearchCompleteTag(): String = BindingClinicFragment::class.java.name
}
