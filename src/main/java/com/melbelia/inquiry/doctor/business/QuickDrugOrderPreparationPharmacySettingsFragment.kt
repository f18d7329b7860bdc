package com.melbelia.inquiry.doctor.business

/**
 *
 * describe：配药药房快捷购药设置
 */

class QuickDrugOrderPreparationPharmacySettingsFragment : QuickDrugOrderSettingsFragment(),
    IPreparationPharmacySettings
