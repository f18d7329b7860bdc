/*
 * Builds a FrameLayout that inflates its layout and, only when a Data is supplied, fills it once
 * from the wrapped Certification: name, ID number, two ID card images, the practitioner type names
 * and a grid of certificate entries. All binding happens in init, so showing different data means
 * building a new view.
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
import kotlinx.android.synthetic.main.layout_practice_category_certification_passed_view.view.*

class GloadingPracticeCategoryCertificationPassedView(context: Context, data: Data?) : FrameLayout(context), View.OnClickListener {

    // Holds the Data as given, including null; init reads the constructor parameter, so nothing in
    // this class reads this property.
    val data: Data?

    override fun onClick(v: View?) {
    }

    init {
        this.data = data
        inflate(context, R.layout.layout_practice_category_certification_passed_view, this)
        if (data != null) {
            val certification = data.certification
            mTvCertificationPassedName.text = certification.name
            mTvCertificationPassedIDNumber.text = certification.idCardNo
            // A missing entry falls back to an empty URL, so a one-item list gives the front image
            // its URL and the reverse image "".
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
            // If practitionerTypeList is null, the safe calls pass null on as the text.
            mTvCertificationPassedPracticeCategory.text = certification.practitionerTypeList
                    ?.map { it.name }
                    ?.getSpliceTon()
            // Each entry from splitSemicolon becomes one nineGrid item, and render gets a fresh
            // mutable copy of that list.
            certification.practitionerCertificate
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
