/*
 * Shows one prescription-drug audit: header fields come from the audit passed in the arguments,
 * and patient fields come from a detail record fetched by that audit's id. initData reads the
 * "prescriptionDrug" parcelable into prescriptionDrugAudit. The await block requests the review
 * detail with that id, stores it in data, and then calls initViews to fill the shared views.
 * Subclasses supply the layout through bindLayout and extend initViews, calling super first so the
 * shared views are filled before their own.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.PrescriptionDrugReviewApi
import com.melbelia.inquiry.doctor.api.response.PrescriptionDrugAudit
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.NineGrid
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineScope
import rxhttp.async
import timber.log.Timber

abstract class PrescriptionDrugAuditDetailsFragment : CoroutineBaseFragment<Unit>() {

    /**
     * The audit passed in by the caller. It stays null when arguments are missing or lack the key,
     * and it supplies the avatar, info line, apply time, drug list and the id used for the fetch.
     */
    protected var prescriptionDrugAudit: PrescriptionDrugAudit? = null

    override fun initData(arguments: Bundle?) {
        arguments?.let {
            prescriptionDrugAudit = it.getParcelable("prescriptionDrug")
        }
    }

    override fun getEnableRepeatDoBusiness() = true

    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * The detail record, set only in the await block just before initViews runs; the patient
     * fields read from it.
     */
    protected var data: PrescriptionDrugAudit? = null

    protected open fun initViews() {
        // Falls back to an empty User so the avatar and info line can still be built when no audit
        // was passed.
        val appUser = prescriptionDrugAudit?.appUser ?: User()
        imageLoader.with {
            this.url = appUser.avatar
            this.placeholder = R.color.defaultAvatar
        }.into(requireView().findViewById<CircleImageView>(R.id.avatar))

        // Any exception while building the info line is logged and leaves that text unset, so the
        // views below are still filled.
        try {
            requireView().findViewById<TextView>(R.id.info).text = listOf(
                    appUser.name,
                    appUser.gender.apiGender,
                    "${appUser.birthday.apiAge}岁"
                ).getSplicePoint()
        } catch (e: Exception) {
            Timber.e(e)
        }
        requireView().findViewById<TextView>(R.id.apply_Time).text = "${prescriptionDrugAudit?.applyTime}申请"

        // The drug list comes from the passed-in audit, not from the fetched detail.
        val drugsAdapter = DrugsAdapter(prescriptionDrugAudit?.prescriptionDrugGoods as MutableList?)
        requireView().findViewById<RecyclerView>(R.id.mRvPrescriptionDrugAuditDetails).apply {
            layoutManager = object : LinearLayoutManager(activity) {}
            adapter = drugsAdapter
        }

        requireView().findViewById<TextView>(R.id.real_name).text = data?.appUser?.name
        requireView().findViewById<TextView>(R.id.gender).text = data?.appUser?.let { it.gender.apiGender }
        requireView().findViewById<TextView>(R.id.birthday).text = data?.birthday
        requireView().findViewById<TextView>(R.id.allergicHistory).apply {
            // A null or empty history shows "无"; any non-empty text is shown as is.
            text = data?.allergicHistory.orEmpty().run {
                return@run if (this.isEmpty()) "无" else this
            }
        }
        requireView().findViewById<TextView>(R.id.diseasesHistory).apply {
            text = data?.diseasesHistory.orEmpty().run {
                return@run if (this.isEmpty()) "无" else this
            }
        }

        requireView().findViewById<NineGridView>(R.id.treatmentImages).apply {
            // 多张图片分号隔开
            render(
                data?.treatmentImages?.split(";")
                    ?.map { it.nineGrid } as MutableList<NineGrid>? ?: mutableListOf()
            )
        }.run {
            // Visibility depends on the raw string. Null or "" hides the grid and shows the
            // placeholder view; "a.jpg;b.jpg" renders two grid items and shows the grid.
            if (data?.treatmentImages.isNullOrEmpty()) {
                this.visibility = View.GONE
                requireView().findViewById<View>(R.id.treatmentImagesNoting).visibility = View.VISIBLE
            } else {
                this.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.treatmentImagesNoting).visibility = View.GONE
            }
        }
    }

    override fun bindLayout() = R.layout.fragment_prescription_drug_audit_details

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {
            // The !! throws if initData found no audit, so the arguments must carry it for the
            // fetch to run.
            PrescriptionDrugReviewApi.getDoctorReviewDetail(
                id = prescriptionDrugAudit!!.id
            ).async(this).await().also { result: PrescriptionDrugAudit ->
                data = result
                // initViews runs only after the await returns, so data is already set when the
                // patient fields read it.
                initViews()
            }
        }
    }

    override fun onDebouchingClick(view: View) {
    }
}
