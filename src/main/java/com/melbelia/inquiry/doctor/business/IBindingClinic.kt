/*
 * Gives clinic lists BINDING_CLINIC rows and uses BindingClinicFragment's class name as their
 * search tag.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.business.mine.BindingClinicFragment

interface IBindingClinic : IBindingClinics {

    override val clinicSearchTag: String
        get() = BindingClinicFragment::class.java.name

    override val clinicsAdapterItemType: ClinicsAdapter.ItemType
        get() = ClinicsAdapter.ItemType.BINDING_CLINIC

}
