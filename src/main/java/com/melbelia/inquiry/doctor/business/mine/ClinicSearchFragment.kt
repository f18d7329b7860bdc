package com.melbelia.inquiry.doctor.business.mine

/**
 * 机构搜索
 */
class ClinicSearchFragment : BindingClinicsFragment(), IClinicSearch
