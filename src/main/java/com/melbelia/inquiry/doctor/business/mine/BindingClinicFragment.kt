/*
 * Combines BindingClinicsFragment with IBindingClinic and adds no members of its own.
 */
package com.melbelia.inquiry.doctor.business.mine

class BindingClinicFragment : BindingClinicsFragment(), IBindingClinic
