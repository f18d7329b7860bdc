/*
 * Shows the given drugs in a bottom popup list and reacts to taps on each row. Tapping a row's
 * info area posts an event with the drug id and passes the drug to specBlock. Tapping a row's
 * delete area removes the drug on the server, then drops the row and posts a second event. Deletes
 * run one after another, chained through the job field. The confirm button runs confirmBlock and
 * closes the popup.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.pt2px
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.ppw_added_drug.view.*
import kotlinx.coroutines.Job

class AddedDrugPopupView(
    context: Context, private val lifecycleOwner: LifecycleOwner,
    private val drugList: List<Drug>?,
    private val confirmBlock: (() -> Unit)? = null, private val specBlock: ((Drug) -> Unit)? = null
) : BottomPopupView(context),
    View.OnClickListener, OnItemChildClickListener {

    /**
     * Stays null until onCreate builds it from a new mutable copy of drugList, so removing rows
     * never changes the caller's list.
     */
    var drugsAdapter: DrugsAdapter? = null

    /**
     * Holds the most recently started delete coroutine, so the next delete can wait for it.
     */
    private var job: Job? = null

    override fun getImplLayoutId(): Int {
        return R.layout.ppw_added_drug
    }

    override fun getMaxHeight(): Int {
        return pt2px(800f)
    }

    override fun onCreate() {
        super.onCreate()
        Log.e("drugList的大小：",drugList?.size.toString())
        /*mRvAddedDrug的列表渲染*/
        mRvAddedDrug.layoutManager = LinearLayoutManager(context)
        drugsAdapter = DrugsAdapter(drugList?.toMutableList())
        mRvAddedDrug.adapter = drugsAdapter
        drugsAdapter?.setOnItemChildClickListener(this)

        /*mTvAddedDrugConfirm的点击事件*/
        applyDebouchingClickListener(mTvAddedDrugConfirm)

    }

    override fun onClick(v: View?) {
        when (v) {
            mTvAddedDrugConfirm -> {
                confirmBlock?.invoke()
                dismiss()
            }
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        drugsAdapter?.let { adapter ->
            val drug: Drug = adapter.data[position]
            when (view.id) {
                R.id.mLlDrugInfo -> {
                    LiveEventBusHelper.postEvent("2031", drug.id.toLong())

                    Log.e("打印",drug.toString())
                    specBlock?.invoke(drug)
                }
                R.id.mViewDrugDelete -> {
                    // Only one delete runs at a time. A later delete waits for the earlier one to
                    // finish its row removal and event.
                    val previousJob = job
                    job = lifecycleOwner.launch {
                        previousJob?.join()
                        // If this call throws, the lines below never run, so the row stays and no
                        // event is posted.
                        DoctorPocketApi.remove(drug.id).await()
                        // The row is removed by object, not by the tapped position, so index
                        // shifts from earlier queued deletes cannot remove the wrong row.
                        adapter.remove(drug)

                        LiveEventBusHelper.postEvent("9368")
                    }
                }
                else -> {}
            }
        }
    }

}
