/*
 * A bottom popup that loads practitioner types from PractitionerTypeApi into a multi-select list
 * and hands the checked items to confirmBlock. onCreate sets up the RecyclerView, the adapter and
 * a Gloading holder around the list, then starts the first load. request() cancels any earlier job
 * before launching a new one, and the failure view's retry calls request() again. Either button
 * runs its optional callback and then dismisses the popup.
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
import com.melbelia.inquiry.doctor.api.PractitionerTypeApi
import com.melbelia.inquiry.doctor.api.response.Certification.PractitionerType
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.Checker
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.luwei.checkhelper.MultiCheckHelper
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.item_practice_category.view.*
import kotlinx.android.synthetic.main.ppw_practice_category.view.*
import kotlinx.coroutines.Job

/**
 * 说明：执业类型选择popup
 */
class PracticeCategoryPopupView(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val cancelBlock: (() -> Unit)? = null,
    private val confirmBlock: ((List<PractitionerType>?) -> Unit)? = null
) : BottomPopupView(context), View.OnClickListener {

    /**
     * Holds the running load so the next request() can cancel it.
     */
    private var getAppListJob: Job? = null

    private var practiceCategoryAdapter: PracticeCategoryAdapter? = null

    private var gloadingHolder: Gloading.Holder? = null

    private fun request() {
        // Cancelling first keeps a retry from running two loads whose results could reach the
        // adapter out of order.
        getAppListJob?.cancel()
        // onStart shows loading, onError shows the failure view with its retry, and the block
        // replaces the whole list before showing success.
        getAppListJob = lifecycleOwner.launch(onStart = {
            gloadingHolder?.showLoading()
        }, onError = {
            gloadingHolder?.showLoadFailed()
        }, block = {
            val appList = PractitionerTypeApi.getAppList().await()
            practiceCategoryAdapter?.setList(appList)
            gloadingHolder?.showLoadSuccess()
        })
    }

    override fun onCreate() {
        super.onCreate()
        mRvPracticeCategory.layoutManager = LinearLayoutManager(context)
        practiceCategoryAdapter =
            PracticeCategoryAdapter(R.layout.item_practice_category)
        mRvPracticeCategory.adapter = practiceCategoryAdapter
        // The holder wraps mRvPracticeCategory, so loading, failure and success views take the
        // list's place; retry runs request() again.
        gloadingHolder = getGloadingHolder(mRvPracticeCategory)
            .withRetry(Runnable {
                request()
            })
        // Runs after gloadingHolder is set, because request() reads it null-safely and would skip
        // showLoading if it were still null.
        request()
        applyDebouchingClickListener(
            this,
            mTvPracticeCategoryConfirm,
            mTvPracticeCategoryCancel
        )
    }

    override fun onClick(v: View) {
        when (v) {
            mTvPracticeCategoryCancel -> {
                cancelBlock?.invoke()
            }
            mTvPracticeCategoryConfirm -> {
                // Passes the checked PractitionerType items as a list, or null when the adapter or
                // checked result is null.
                confirmBlock?.invoke(
                    practiceCategoryAdapter?.checkHelper?.getChecked(
                        PractitionerType::class.java
                    ) //类型安全的获取已选中的数据
                        ?.toList()
                )
            }
        }
        // Runs after either callback, so both buttons close the popup.
        dismiss()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.ppw_practice_category
    }

    class PracticeCategoryAdapter(
        layoutResId: Int,
        data: MutableList<PractitionerType>? = null
    ) : BaseQuickAdapter<PractitionerType, BaseViewHolder>(layoutResId, data) {

        /**
         * Tracks which PractitionerType items are checked; the Checker marks a row by setting
         * isSelected on its mViewPracticeCategory.
         */
        val checkHelper = MultiCheckHelper().apply {
            register(PractitionerType::class.java,
                Checker(onCheck = { _, holder ->
                    holder.itemView.mViewPracticeCategory.isSelected = true
                }, onUncheck = { _, holder ->
                    holder.itemView.mViewPracticeCategory.isSelected = false
                })
            )
        }

        override fun convert(holder: BaseViewHolder, item: PractitionerType) {
            // Binding on every convert ties the row to the current item, so a reused row shows
            // that item's check state.
            checkHelper.bind(item, holder, holder.itemView)
            holder.setText(R.id.mTvPracticeCategory, item.name)

        }

    }
}
