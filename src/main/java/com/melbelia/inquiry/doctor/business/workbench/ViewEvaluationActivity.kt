/*
 * Shows the evaluation details for one order by hosting an evaluations fragment in a container.
 * start puts the order id in the launch bundle and initData reads it. initView builds the fragment
 * from that stored id, which is empty if the key was absent.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.EvaluationsFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 查看评价
 */
class ViewEvaluationActivity : CoroutineBaseTitleActivity<Unit>() {

    private var orderId = ""

    companion object {
        private const val ORDER_ID = "orderId"
        fun start(orderId: String) {
            val bundle = Bundle()
            bundle.putString(ORDER_ID, orderId)
            ActivityUtils.startActivity(bundle, ViewEvaluationActivity::class.java)
        }
    }

    override fun bindTitle(): CharSequence {
        return "评价详情"
    }

    override fun initData(extras: Bundle?) {
        extras?.let {
            // A missing key keeps the empty default.
            orderId = it.getString(ORDER_ID) ?: orderId
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Replaces whatever the container holds with a fragment built for this order.
        FragmentUtils.replace(
            supportFragmentManager,
            EvaluationsFragment.viewEvaluationNewInstance(orderId),
            R.id.mFlViewEvaluationContainer
        )
    }

    /**
     * Empty block, so no data is loaded here.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {

        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_view_evaluation
    }

    /**
     * Empty because this screen handles no clicks itself.
     */
    override fun onDebouchingClick(view: View) {

    }
}
