/*
 * Add screen for the Chinese medicine mall, launched by addChineseMedicineMall.
 */
package com.melbelia.inquiry.doctor.business.workbench

class QuickDrugOrderDetailsAddChineseMedicineMallActivity : QuickDrugOrderDetailsAddActivity(),
    IQuickDrugOrderDetailsAddChineseMedicineMall
