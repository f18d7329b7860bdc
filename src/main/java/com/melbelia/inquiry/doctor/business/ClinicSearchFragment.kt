/*
 * Reuses the binding-clinics list screen unchanged, additionally implementing IClinicSearch.
 */
package com.melbelia.inquiry.doctor.business

class ClinicSearchFragment : BindingClinicsFragment(),
                             IClinicSearch {
}
