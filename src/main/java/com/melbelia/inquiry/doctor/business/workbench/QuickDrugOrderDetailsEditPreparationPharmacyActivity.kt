/*
 * Edit screen for the preparation pharmacy, opened with TYPE 2.
 */
package com.melbelia.inquiry.doctor.business.workbench

class QuickDrugOrderDetailsEditPreparationPharmacyActivity : QuickDrugOrderDetailsEditActivity(),
    IQuickDrugOrderDetailsEditPreparationPharmacy
