/*
 * Fills a read-only summary of a passed Certification: text fields, front and reverse ID card
 * images, a nine-grid of certificate images and the electronic signature image. Everything is set
 * once in init from Data. With null data only the unfilled layout is shown.
 */
package com.melbelia.inquiry.doctor.view.gloading

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.text.getSpliceTon
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.nineGrid
import kotlinx.android.synthetic.main.layout_doctor_certification_passed_view.view.*

/**
 * 医生认证 -> 医生执业认证通过
 */
class GloadingDoctorCertificationPassedView(context: Context, val data: Data?) : FrameLayout(context), View.OnClickListener {

  init {
    inflate(context, R.layout.layout_doctor_certification_passed_view, this)

    // The lambda parameter is the Data wrapper, so every field is read through
    // certification.certification.
    data?.let { certification ->
      mTvCertificationPassedCategory.text = certification.certification.certificationTypeList?.map { it.name }?.getSpliceTon()
      mTvCertificationPassedName.text = certification.certification.name
      mTvCertificationPassedIDNumber.text = certification.certification.idCardNo
      mTvCertificationAddress.text = certification.certification.doctor?.area

      val idCardImages = certification.certification.idCardImage.splitSemicolon
      // The first two entries of the split idCardImage are taken as front and reverse. A missing
      // entry becomes an empty url, so a single entry fills only the front image.
      val idCardFrontUrl = idCardImages.getOrNull(0) ?: ""
      val idCardReverseUrl = idCardImages.getOrNull(1) ?: ""
      imageLoader.with {
        url = idCardFrontUrl
        placeholder = R.color.placeholder
      }.into(mIvCertificationPassedIDCardFront)

      imageLoader.with {
        url = idCardReverseUrl
        placeholder = R.color.placeholder
      }.into(mIvCertificationPassedIDCardReverse)

      mTvCertificationPassedDepartment.text = certification.certification.clinicalDepartmentList?.map { it.name }?.getSpliceTon()

      // Each split entry of doctorCertificate becomes one grid item, in order. render takes a
      // MutableList, hence toMutableList.
      val certificateGrid = certification.certification.doctorCertificate.splitSemicolon.map { it.nineGrid }
      mNgvCertificationPassedQualificationCertificate.setReleaseMode(false)
      mNgvCertificationPassedQualificationCertificate.render(certificateGrid.toMutableList())

      val electronicSignatureUrl = certification.certification.electronicSignature

      // Unlike the ID card images, the signature gets no placeholder.
      imageLoader.with {
        url = electronicSignatureUrl
      }.into(mIvViewElectronicSignature)
    }


    applyDebouchingClickListener(this, this)
  }

  class Data(val certification: Certification)

  override fun onClick(v: View?) {

  }

}
