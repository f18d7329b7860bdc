/*
 * Shared list screen for evaluations that plugs EvaluationsAdapter into CoroutineBaseListFragment
 * with a vertical layout and spacing between rows. The companion builds the two concrete screens:
 * management needs no arguments, while viewing stores an order id under ORDER_ID. The fragment
 * registers itself for item and child clicks, but every handler here is empty.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Evaluation
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.view.recyclerview.SpacesItemDecoration

abstract class EvaluationsFragment : CoroutineBaseListFragment<EvaluationsAdapter, Evaluation>(), OnItemClickListener, OnItemChildClickListener, IEvaluations {
    companion object {
        /**
         * Bundle key for the order id; any reader of the arguments must use this same key.
         */
        const val ORDER_ID = "orderId"

        /**管理*/
        fun evaluationManagementNewInstance() = EvaluationManagementFragment()

        /**查看*/
        fun viewEvaluationNewInstance(orderId: String) = ViewEvaluationFragment().apply {
            arguments = bundleOf(ORDER_ID to orderId)
        }
    }

    /**
     * No arguments are read here, so ORDER_ID is not consumed by this class.
     */
    override fun initData(arguments: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Starts with no data; child clicks reach onItemChildClick only for the label ids registered
     * in the adapter's init.
     */
    override fun getAdapter(): EvaluationsAdapter = EvaluationsAdapter().apply {
        setOnItemClickListener(this@EvaluationsFragment)
        setOnItemChildClickListener(this@EvaluationsFragment)
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    /**
     * Adds 20pt of transparent-colored spacing, converted to pixels, between rows.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration = SpacesItemDecoration(context).setParam(R.color._00000000, pt2px(20f))

    override fun onDebouchingClick(view: View) {

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    /**
     * Taps on the enable and disable labels arrive here and are ignored.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }
}
