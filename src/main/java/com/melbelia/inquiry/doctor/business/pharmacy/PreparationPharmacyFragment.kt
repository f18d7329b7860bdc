/*
 * Shows the details of one clinic, chosen by the id that a factory method stores in the fragment
 * arguments. The two factories differ only in the Type they store. initData copies the id and Type
 * into fields. initView clears the certificate grid. The await block then loads the clinic detail
 * and fills the logo, name, introduction, address, distance and certificate views.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.nineGrid
import kotlinx.android.synthetic.main.fragment_preparation_pharmacy.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import timber.log.Timber

class PreparationPharmacyFragment : CoroutineBaseFragment<Unit>() {
    /**
     * Stays empty if the arguments carry no id, and is then passed as-is to getClinicsDetail.
     */
    private var clinicsId: String = ""
    private var type = Type.PREPARATION_PHARMACY

    enum class Type {
        PREPARATION_PHARMACY,
        PREPARATION_PHARMACY_SEARCH
    }

    override fun bindLayout(): Int = R.layout.fragment_preparation_pharmacy

    companion object {
        private const val CLINICS_ID = "clinicsId"
        private const val TYPE = "type"
        fun preparationPharmacyNewInstance(clinicsId: String) =
            PreparationPharmacyFragment().apply {
                arguments = Bundle().apply {
                    putString(CLINICS_ID, clinicsId)
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY)
                }
            }

        fun preparationPharmacySearchNewInstance(clinicsId: String) =
            PreparationPharmacyFragment().apply {
                arguments = Bundle().apply {
                    putString(CLINICS_ID, clinicsId)
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY_SEARCH)
                }
            }
    }

    override fun initData(arguments: Bundle?) {
        arguments?.also {
            // Each field is overwritten only when its key is present, so missing arguments keep
            // the defaults above.
            it.getString(CLINICS_ID)?.let { id -> clinicsId = id }
            (it.getSerializable(TYPE) as? Type)?.let { t -> type = t }
        }
    }


    /**
     * Passes an empty callback, so nothing runs after the views are filled.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        getClinicsDetail() {

        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        mNgvPreparationPharmacyCertificate.apply {
            setReleaseMode(false)
            // Renders an empty list so the grid shows nothing until the detail request fills it.
            render(mutableListOf())

        }
    }

    private var job: Job? = null
    private fun getClinicsDetail(block: () -> Unit) {
        // Cancels any earlier request first, so only the latest call goes on to write to the
        // views.
        job?.cancel()
        // The two requests run one after the other: the detail call starts only after the auth
        // record has been awaited.
        job = launch {
            Timber.e("位置写死，后面再改")
            //TODO 得到最近的资质信息
            val certification = ClinicsApi.getRecentestAuthRecord().await()
            //TODO 位置信息写死!
            val info =
                ClinicsApi.getClinicsDetail(clinicsId, 113.361575, 23.124808).await()

            imageLoader.with {
                url = info.image
                placeholder = R.color.placeholder
            }
                .into(mIvPreparationPharmacyLogo)
            mTvPreparationPharmacyName.text = info.name
            mTvPreparationPharmacyIntroduction.text = info.introduction
            mTvPreparationPharmacyAddress.text = info.address
            // Appends the unit to the raw value. For example, a distance of 3.5 shows as "3.5km".
            val distance = "${info.distance}km"
            mTvPreparationPharmacyDistance.text = distance
            // Builds one grid item for each part that splitSemicolon yields from
            // certificationImage.
            mNgvPreparationPharmacyCertificate.render(
                info.certificationImage.splitSemicolon.map { it.nineGrid }
                    .toMutableList()
            )
            // Runs only after every view is set. If either await throws, it is not reached.
            block.invoke()
        }
    }

    /**
     * 点击事件
     * @param view View
     */
    override
    fun onDebouchingClick(view: View) {
    }
}
