/*
 * Add screen for the preparation pharmacy, launched by addPreparationPharmacy.
 */
package com.melbelia.inquiry.doctor.business.workbench

class QuickDrugOrderDetailsAddPreparationPharmacyActivity : QuickDrugOrderDetailsAddActivity(),
    IQuickDrugOrderDetailsAddPreparationPharmacy
