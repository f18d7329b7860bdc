/*
 * Sets the clinic search tag to the ClinicSearchFragment class name and the clinics adapter item
 * type to CLINIC_SEARCH.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.business.mine.ClinicSearchFragment

interface IClinicSearch : IBindingClinics {

    override val clinicSearchTag: String
        get() = ClinicSearchFragment::class.java.name

    override val clinicsAdapterItemType: ClinicsAdapter.ItemType
        get() = ClinicsAdapter.ItemType.CLINIC_SEARCH

}
