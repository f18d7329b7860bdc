package com.melbelia.inquiry.doctor.business

/**
 *
 * describe：中药商城快捷购药
 */

class QuickDrugOrderChineseMedicineMallFragment : QuickDrugOrderFragment(),
    IChineseMedicineMall
