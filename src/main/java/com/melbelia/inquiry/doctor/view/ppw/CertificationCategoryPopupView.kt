package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.CertificationTypeApi
import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.Checker
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.luwei.checkhelper.MultiCheckHelper
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.coroutines.Job

class CertificationCategoryPopupView(
        context: Context,
        private val lifecycleOwner: LifecycleOwner,
        private val cancelBlock: (() -> Unit)? = null,
        private val confirmBlock: ((List<Certification.CertificationType>?) -> Unit)? = null
) : BottomPopupView(context), View.OnClickListener {

    private var getDoctorCertificationTypeJob: Job? = null
    private var certificationCategoryAdapter: CertificationCategoryAdapter? = null

    private var gloadingHolder: Gloading.Holder? = null

    private fun request() {
        // Cancel any request still running so an older response cannot overwrite the list after a
        // retry.
        getDoctorCertificationTypeJob?.cancel()
        // The job is tied to lifecycleOwner rather than to the popup, so it is cancelled with that
        // owner.
        getDoctorCertificationTypeJob = lifecycleOwner.launch(onError = {
            gloadingHolder?.showLoadFailed()
        }, onStart = {
            gloadingHolder?.showLoading()
        }, block = {
            val doctorCertificationType = CertificationTypeApi.getDoctorCertificationType().await()
            certificationCategoryAdapter?.setList(doctorCertificationType)
            gloadingHolder?.showLoadSuccess()
        })
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<RecyclerView>(R.id.mRvCertificationCategory).layoutManager = LinearLayoutManager(context)
        certificationCategoryAdapter = CertificationCategoryAdapter(R.layout.item_certification_category)
        findViewById<RecyclerView>(R.id.mRvCertificationCategory).adapter = certificationCategoryAdapter

        // The holder must exist before request() runs, or the ?. calls skip the loading and
        // failure states for the first load; retry reuses the same request path.
        gloadingHolder = getGloadingHolder(findViewById<RecyclerView>(R.id.mRvCertificationCategory)).withRetry {
            request()
        }
        request()

        applyDebouchingClickListener(this, findViewById(R.id.mTvCertificationCategoryConfirm), findViewById(R.id.mTvCertificationCategoryCancel))
    }

    /**
     * Both buttons close the popup; cancel does not report any selection.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.mTvCertificationCategoryCancel) -> {
                cancelBlock?.invoke()
            }
            findViewById<TextView>(R.id.mTvCertificationCategoryConfirm) -> {
                // A snapshot of the checked types in a new list; it is null if the adapter was
                // never created or nothing is reported, and may be empty.
                confirmBlock?.invoke(certificationCategoryAdapter?.checkHelper?.getChecked(Certification.CertificationType::class.java)?.toList())
            }
        }
        dismiss()
    }

    override fun getImplLayoutId() = R.layout.ppw_certification_category

    class CertificationCategoryAdapter(layoutResId: Int, data: MutableList<Certification.CertificationType>? = null)
        : BaseQuickAdapter<Certification.CertificationType, BaseViewHolder>(layoutResId, data) {
        /**
         * Multi-select: any number of types can be checked at once.
         */
        val checkHelper = MultiCheckHelper()

        init {
            checkHelper.register(Certification.CertificationType::class.java, Checker(onCheck = { _, holder ->
                holder.itemView.findViewById<View>(R.id.mViewCertificationCategory).isSelected = true
            }, onUncheck = { _, holder ->
                holder.itemView.findViewById<View>(R.id.mViewCertificationCategory).isSelected = false
            }))
        }

        override fun convert(holder: BaseViewHolder, item: Certification.CertificationType) {
            checkHelper.bind(item, holder, holder.itemView)
            holder.setText(R.id.mTvCertificationCategory, item.name)
        }
    }
}
