package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.rxjava.RxJavaBaseFragment
import io.reactivex.Observable

/**
 * 售后订单状态
 */
open class AfterSaleStatusFragment : RxJavaBaseFragment<String>() {

    companion object {
        const val KEY_ORDER_ID = "orderId"
    }

    /**
     * The after-sale order's id, which newInstance puts in the arguments under [KEY_ORDER_ID], so
     * each instance reads its own id, also after it is recreated.
     */
    protected val orderId: String
        get() = arguments?.getString(KEY_ORDER_ID) ?: ""

    /**
     * Subclasses that do not override this show the under-review layout.
     */
    override fun bindLayout(): Int = R.layout.fragment_after_sale_status_under_review

    override fun initData(extras: Bundle?) {}

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun onDebouchingClick(view: View) {

    }

    override fun businessNext(data: String) {
    }

    /**
     * Emits nothing, so no data reaches businessNext.
     */
    override fun getObservable(): Observable<String>
        = Observable.empty<String>()
}
