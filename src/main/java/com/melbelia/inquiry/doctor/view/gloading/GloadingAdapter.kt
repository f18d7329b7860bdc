/*
 * Maps a Gloading status to the view shown for it. Nine GloadingStatus values each build their own
 * FrameLayout, and any other status falls through to SimpleGloadingAdapter. Views that take a Data
 * object receive holder.data cast to that view's Data type, so the caller must set matching data
 * before showing the status.
 */
package com.melbelia.inquiry.doctor.view.gloading

import android.view.View
import com.billy.android.loading.Gloading
import com.pelvatro.base.view.gloading.SimpleGloadingAdapter

class GloadingAdapter : SimpleGloadingAdapter() {

  /**
   * convertView is only passed on to the superclass, so each matched status builds a new view on
   * every call. The as X? casts let holder.data be null, which gives a view whose callbacks do
   * nothing. Data of another type throws ClassCastException.
   */
  override fun getView(holder: Gloading.Holder, convertView: View?, status: Int): View {
    return if (status == GloadingStatus.MY_CLINIC_EMPTY.intValue) {
      GloadingMyClinicEmptyView(holder.context, holder.data as GloadingMyClinicEmptyView.Data?)
    } else if (status == GloadingStatus.BOUND_CLINIC_EMPTY.intValue) {
      GloadingBoundClinicEmptyView(holder.context, holder.data as GloadingBoundClinicEmptyView.Data?)
    } else if (status == GloadingStatus.CERTIFICATION_PENDING_REVIEW.intValue) {
      // Takes only the context, so any holder.data set for this status is ignored, as it is for
      // the withdrawing status below.
      GloadingCertificationPendingReviewView(holder.context)
    } else if (status == GloadingStatus.CERTIFICATION_DID_NOT_PASSED.intValue) {
      GloadingCertificationDidNotPassedView(holder.context, holder.data as GloadingCertificationDidNotPassedView.Data?)
    } else if (status == GloadingStatus.DOCTOR_CERTIFICATION_PASSED.intValue) {
      GloadingDoctorCertificationPassedView(holder.context, holder.data as GloadingDoctorCertificationPassedView.Data?)
    } else if (status == GloadingStatus.PRACTICE_CATEGORY_CERTIFICATION_PASSED.intValue) {
      GloadingPracticeCategoryCertificationPassedView(holder.context, holder.data as GloadingPracticeCategoryCertificationPassedView.Data?)
    } else if (status == GloadingStatus.PRESCRIPTION_PHARMACIST_CERTIFICATION_PASSED.intValue) {
      GloadingPrescriptionPharmacistCertificationPassedView(holder.context, holder.data as GloadingPrescriptionPharmacistCertificationPassedView.Data?)
    } else if (status == GloadingStatus.QUICK_DRUG_ORDER_PREPARATION_PHARMACY_EMPTY.intValue) {
      GloadingQuickDrugOrderPreparationPharmacyEmptyView(holder.context)
    } else if (status == GloadingStatus.WITHDRAW_WITHDRAWING.intValue) {
      GloadingWithdrawWithdrawingView(holder.context)
    } else {
      // Any status not matched above is handled by SimpleGloadingAdapter.
      super.getView(holder, convertView, status)
    }
  }

}
