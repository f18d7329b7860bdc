package com.melbelia.inquiry.doctor.business

/**
 *
 * describe：配药药房快捷购药
 */

class QuickDrugOrderPreparationPharmacyFragment : QuickDrugOrderFragment(),
    IPreparationPharmacy
