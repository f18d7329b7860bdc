/*
 * Builds a FrameLayout that inflates its layout and, only when a Data is supplied, fills it once
 * from the wrapped Certification: name, ID number, two ID card images and a grid of certificate
 * entries. It binds like the practice-category view, except that it shows no practitioner types
 * and builds its grid from certificate rather than practitionerCertificate. All binding happens in
 * init.
 */
package com.melbelia.inquiry.doctor.view.gloading

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.nineGrid
import kotlinx.android.synthetic.main.layout_prescription_pharmacist_certification_passed_view.view.*

class GloadingPrescriptionPharmacistCertificationPassedView(context: Context, data: Data?) : FrameLayout(context), View.OnClickListener {

    val data: Data?

    override fun onClick(v: View?) {
    }

    init {
        this.data = data
        inflate(context, R.layout.layout_prescription_pharmacist_certification_passed_view, this)
        if (data != null) {
            val certification = data.certification
            mTvCertificationPassedName.text = certification.name
            mTvCertificationPassedIDNumber.text = certification.idCardNo
            // An index past the end of the list yields "", so with one entry the reverse URL is
            // empty, and with three entries the third is ignored.
            val (idCardFrontUrl, idCardReverseUrl) = certification.idCardImage
                    .splitSemicolon.let { it.getOrElse(0) { "" } to it.getOrElse(1) { "" } }
            imageLoader.with {
                url = idCardFrontUrl
                placeholder = R.color.placeholder
            }.into(mIvCertificationPassedIDCardFront)
            imageLoader.with {
                url = idCardReverseUrl
                placeholder = R.color.placeholder
            }.into(mIvCertificationPassedIDCardReverse)
            // Each piece becomes one nineGrid item, and toMutableList hands render a new list.
            certification.certificate
                    .splitSemicolon
                    .map { it.nineGrid }
                    .let {
                        mNgvCertificationPassedQualificationCertificate.apply {
                            setReleaseMode(false)
                            render(it.toMutableList())
                        }
                    }
        }
        applyDebouchingClickListener(this, this)
    }

    class Data(val certification: Certification)
}
