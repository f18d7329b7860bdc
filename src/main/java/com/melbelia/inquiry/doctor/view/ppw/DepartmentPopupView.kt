/*
 * Shows a bottom popup that loads clinical departments from the network into a list where several
 * can be checked. request() cancels any earlier load and starts a new one in the owner's lifecycle
 * scope. While it runs, the loading holder shows a spinner, then success or a failure view whose
 * retry calls request() again. Check state is kept by the adapter's MultiCheckHelper. Confirm
 * hands the checked departments to confirmBlock, and Cancel calls cancelBlock; both then dismiss.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicalDepartmentApi
import com.melbelia.inquiry.doctor.api.response.Certification.ClinicalDepartment
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.Checker
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.luwei.checkhelper.MultiCheckHelper
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.ppw_department.view.*
import kotlinx.coroutines.Job

class DepartmentPopupView(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val cancelBlock: (() -> Unit)? = null,
    private val confirmBlock: ((List<ClinicalDepartment>?) -> Unit)? = null
) : BottomPopupView(context), View.OnClickListener {
    private var departmentAdapter: DepartmentAdapter? = null

    override fun getImplLayoutId(): Int = R.layout.ppw_department

    /**
     * Kept so a retry cancels the load still in flight, which stops two responses from both
     * calling setList.
     */
    private var getDoctorClinicalDepartmentJob: Job? = null
    private fun request() {
        getDoctorClinicalDepartmentJob?.cancel()
        getDoctorClinicalDepartmentJob =
            lifecycleOwner.launch(
                onError = {
                    gloadingHolder?.showLoadFailed()
                },
                onStart = {
                    gloadingHolder?.showLoading()
                }
            ) {
                // The awaited response is the department list; inside apply, `this` is that list
                // and replaces the adapter data.
                ClinicalDepartmentApi.getDoctorClinicalDepartment().await().apply {
                    departmentAdapter?.setList(this)
                    gloadingHolder?.showLoadSuccess()
                }
            }
    }

    private var gloadingHolder: Gloading.Holder? = null

    override fun onCreate() {
        super.onCreate()

        mRvDepartment.layoutManager = LinearLayoutManager(context)
        departmentAdapter = DepartmentAdapter(R.layout.item_department)
        mRvDepartment.adapter = departmentAdapter
        // Must be assigned before request() so onStart and onError find a holder; with a null
        // holder the loading and failure views would not show.
        gloadingHolder = getGloadingHolder(mRvDepartment).withRetry { request() }
        request()

        applyDebouchingClickListener(this, mTvDepartmentConfirm, mTvDepartmentCancel)
    }

    override fun onClick(v: View) {
        if (v == mTvDepartmentCancel) {
            cancelBlock?.invoke()
        } else if (v == mTvDepartmentConfirm) {
            // Passes a list of the checked departments, or null when the adapter is missing.
            confirmBlock?.invoke(
                departmentAdapter?.checkHelper?.getChecked(ClinicalDepartment::class.java)?.toList()
            )
        }
        // Runs for either button, so the popup closes after the callback.
        dismiss()
    }

    class DepartmentAdapter(
        layoutResId: Int,
        data: MutableList<ClinicalDepartment>? = null
    ) : BaseQuickAdapter<ClinicalDepartment, BaseViewHolder>(layoutResId, data) {
        /**
         * Tracks which departments are checked across row recycling.
         */
        val checkHelper = MultiCheckHelper()
        override fun convert(holder: BaseViewHolder, item: ClinicalDepartment) {
            // Binding comes before setText so a reused view holder shows this item's check state
            // and not that of its previous item.
            checkHelper.bind(item, holder, holder.itemView)
            holder.setText(R.id.mTvDepartment, item.name)
        }

        init {
            // The first lambda marks the row's mViewDepartment as selected and the second clears
            // it, so the selection is drawn through the view's selected state.
            checkHelper.register(
                ClinicalDepartment::class.java, Checker<ClinicalDepartment, BaseViewHolder>(
                    {
                        _, helper -> helper.itemView.findViewById<View>(R.id.mViewDepartment).isSelected = true
                    }, {
                        _, helper -> helper.itemView.findViewById<View>(R.id.mViewDepartment).isSelected = false
                    }
                )
            )
        }
    }
}
