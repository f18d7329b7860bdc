/*
 * All behaviour comes from BindingClinicsFragment; it only adds the IBindingClinic interface.
 */
package com.melbelia.inquiry.doctor.business

class BindingClinicFragment : BindingClinicsFragment(), IBindingClinic
