package com.melbelia.inquiry.doctor.business

/**
 * describe：中药商城快捷购药设置
 */

class QuickDrugOrderChineseMedicineMallSettingsFragment : QuickDrugOrderSettingsFragment(),
    IChineseMedicineMallSettings
