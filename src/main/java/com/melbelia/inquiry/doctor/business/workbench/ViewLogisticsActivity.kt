/*
 * Shows the carrier, tracking number and a timeline of tracking entries for one order, identified
 * by an id passed in the launch bundle. initData reads the id and type from the extras, and
 * initView sets up the timeline list. The base class runs the block from getAwaitBlock, which
 * picks one of two order API calls by type and fills the views. A business error from the request
 * shows its message and closes the screen.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ShopOrderApi
import com.melbelia.inquiry.doctor.api.response.Logistics
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.network.rxhttp.ErrorInfo

import kotlinx.android.synthetic.main.activity_view_logistics.*
import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

class ViewLogisticsActivity : CoroutineBaseTitleActivity<Unit>()
{
    /**
     * Stays empty when the extras carry no id, and the empty string is then still passed to the
     * API call.
     */
    private var id: String = ""
    /**
     * 0 selects the after-sale record request; any other value selects the regular logistics
     * request.
     */
    private var type = 0
    private lateinit var viewLogisticsTimelineAdapter: ViewLogisticsTimelineAdapter
    override fun bindTitle(): CharSequence = "查看物流"
    /**
     * Missing extras leave both fields at their defaults, and a bundle without TYPE yields 0
     * through getInt's default.
     */
    override fun initData(extras: Bundle?)
    {
        extras?.run {
            getString(ID)?.let { id = it }
            type = getInt(TYPE, 0)
        }
    }

    override fun initView(savedInstanceState: Bundle?)
    {
        // The timeline is laid out in full, without its own vertical scrolling
        val layoutManager = object : LinearLayoutManager(this)
        {
            override fun canScrollVertically() = false
        }
        // This lateinit field must be assigned before the block from getAwaitBlock calls setList
        // on it, or that access throws UninitializedPropertyAccessException.
        viewLogisticsTimelineAdapter = ViewLogisticsTimelineAdapter()
        mRvViewLogisticsTimeline.layoutManager = layoutManager
        mRvViewLogisticsTimeline.adapter = viewLogisticsTimelineAdapter
    }

    /**
     * After the base class handles the error, the message is shown as a short toast and the
     * activity finishes, so the user is not left on a screen with empty logistics views.
     */
    override fun businessError(errorInfo: ErrorInfo)
    {
        super.businessError(errorInfo)
        ToastUtils.showShort(errorInfo.errorMsg)
        finish()
    }

    /**
     * type 0 loads through getAfterSaleLogisticsRecord, and any other value loads through
     * getLogisticsInfo. Both branches fill the same views the same way. The getter is evaluated on each read, so it
     * follows the type set in initData.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = if (type == 0)
        {
            {
                val logistics =
                    ShopOrderApi.getAfterSaleLogisticsRecord(id).await()
                mTvViewLogisticsCompany.text = logistics.deliveryCompany
                mTvViewLogisticsOrderNumber.text = logistics.expressNo
                Timber.e("aaa%s", logistics.logisticsRecord + "222")
                // An empty record string is replaced with one placeholder entry, so the timeline
                // shows a single row instead of nothing. The replacement is made before
                // logisticsRecordList is read for setList.
                if (logistics.logisticsRecord == "")
                {
                    // Single placeholder entry shown when there is no logistics record
                    logistics.logisticsRecord =
                        "[{\"context\":\"暂无更多物流信息 \",\"time\":\"\",\"ftime\":\"\",\"status\":\"\",\"areaCode\":\"\",\"areaName\":\"\"}]"
                    Log.e("aaa", logistics.logisticsRecord)

                    viewLogisticsTimelineAdapter.setList(logistics.logisticsRecordList)
                } else
                {
                    viewLogisticsTimelineAdapter.setList(logistics.logisticsRecordList)
                }
            }
        } else
        {
            {
                val logistics = ShopOrderApi.getLogisticsInfo(id).await()
                mTvViewLogisticsCompany.text = logistics.deliveryCompany
                mTvViewLogisticsOrderNumber.text = logistics.expressNo
                Timber.e("aaa%s", logistics.logisticsRecord + "222")
                if (logistics.logisticsRecord == "")
                {
                    // Single placeholder entry shown when there is no logistics record
                    logistics.logisticsRecord =
                        "[{\"context\":\"暂无更多物流信息 \",\"time\":\"\",\"ftime\":\"\",\"status\":\"\",\"areaCode\":\"\",\"areaName\":\"\"}]"
                    Log.e("aaa", logistics.logisticsRecord)

                    viewLogisticsTimelineAdapter.setList(logistics.logisticsRecordList)
                } else
                {
                    viewLogisticsTimelineAdapter.setList(logistics.logisticsRecordList)
                }
            }
        }

    override fun bindLayout(): Int = R.layout.activity_view_logistics

    override fun onDebouchingClick(view: View)
    {

    }

    companion object
    {
        private const val ID = "id"
        private const val TYPE = "type"
        // Puts only the id, so the opened screen falls back to type 0 and loads the after-sale
        // record.
        fun start(id: String?)
        {
            ActivityUtils.startActivity(Bundle().apply {
                putString(ID, id)
            }, ViewLogisticsActivity::class.java)
        }

        // Example: start(orderId, 1) stores TYPE 1, so getAwaitBlock picks getLogisticsInfo.
        fun start(id: String?, type: Int = 0)
        {
            ActivityUtils.startActivity(Bundle().apply {
                putString(ID, id)
                putInt(TYPE, type)
            }, ViewLogisticsActivity::class.java)
        }
    }
}
