/*
 * Lists the evaluations of one order and lets each evaluation be switched on or off. The parent
 * EvaluationsFragment handles the arguments first, then the order id is read from them.
 * getAwaitBlock loads that order's comments and tags each as an enabled or disabled row. The row
 * buttons send manageComment for the tapped evaluation and then call againDoBusiness.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.GoodsCommentApi
import com.melbelia.inquiry.doctor.api.response.Evaluation
import com.pelvatro.base.coroutine.launch
import kotlinx.coroutines.CoroutineScope

class ViewEvaluationFragment : EvaluationsFragment(), IViewEvaluation {

    private var orderId = ""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
    }

    override fun initData(arguments: Bundle?) {
        super.initData(arguments)
        if (arguments != null) {
            // Keeps the empty default when the Bundle has no orderId string.
            arguments.getString("orderId")?.let { orderId = it }
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (view.id) {
            R.id.mTvEvaluationEnable -> {
                // The enable button sends 2 and the disable button sends 1 for the tapped
                // Evaluation's id. In both cases againDoBusiness runs only after the call's await
                // returns.
                launch {
                    GoodsCommentApi.manageComment(
                        (adapter.getItem(position) as Evaluation).id.toLong(),
                        2
                    ).await()
                    againDoBusiness()
                }
            }
            R.id.mTvEvaluationDisable -> {
                launch {
                    GoodsCommentApi.manageComment(
                        (adapter.getItem(position) as Evaluation).id.toLong(),
                        1
                    ).await()
                    againDoBusiness()
                }
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Evaluation> {
        return {
            GoodsCommentApi.getOrderComment(
                orderId.toLong()
            ).await().map {
                // isEnabled chooses the row type: true gives VIEW_EVALUATION_ENABLE.intValue and
                // false gives VIEW_EVALUATION_DISABLE.intValue. Each item is changed in place and
                // returned by map.
                it.itemType = if (it.isEnabled) {
                    EvaluationsAdapter.ItemType.VIEW_EVALUATION_ENABLE.intValue
                } else {
                    EvaluationsAdapter.ItemType.VIEW_EVALUATION_DISABLE.intValue
                }
                it
            }
        }
    }
}
