/*
 * Requires a clinic list to name its search tag, which may be null, and its row type.
 */
package com.melbelia.inquiry.doctor.business

interface IBindingClinics : IClinics {

    val clinicSearchTag: String?

    val clinicsAdapterItemType: ClinicsAdapter.ItemType

}
