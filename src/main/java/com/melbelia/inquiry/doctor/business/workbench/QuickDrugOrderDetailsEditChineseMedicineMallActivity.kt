/*
 * Edit screen for the Chinese medicine mall, opened with TYPE 1.
 */
package com.melbelia.inquiry.doctor.business.workbench

class QuickDrugOrderDetailsEditChineseMedicineMallActivity : QuickDrugOrderDetailsEditActivity(),
    IQuickDrugOrderDetailsEditChineseMedicineMall
