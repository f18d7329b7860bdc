/*
 * Displays a fixed withdrawing screen with a set title and white background; it loads no data, and
 * its click, data and init hooks do nothing.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.rxjava.RxJavaBaseTitleActivity
import io.reactivex.Observable

class WithdrawingActivity : RxJavaBaseTitleActivity<Any>() {

    companion object {
        fun start() {
            ActivityUtils.startActivity(WithdrawingActivity::class.java)
        }
    }

    override fun bindTitle(): CharSequence = "提现中"


    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
    }

    override fun onDebouchingClick(view: View) {
    }

    override fun bindLayout(): Int = R.layout.activity_withdrawing

    /**
     * Observable.empty completes without emitting, so businessNext receives no items.
     */
    override fun getObservable(): Observable<Any> = Observable.empty()

    override fun businessNext(data: Any) {
    }

    override fun initData(extras: Bundle?) {
    }
}
