/*
 * Shows one of five agreement pages in a web view, chosen by an int type that start passes through
 * the extras. initData stores the type. bindTitle and initView then map it to a title and a page
 * address. The agree button posts an event on the bus and closes the screen.
 */
package com.melbelia.inquiry.doctor.business.other

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.rxjava.RxJavaBaseTitleActivity
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.view.RxWebViewTool
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_user_agreement.*

/**
 * Description:   用户协议界面
 */
class UserAgreementActivity : RxJavaBaseTitleActivity<Any>() {
    // Stays 0 when no extras arrive. A value of 0, or anything outside 1 to 5, gives an empty
    // title and leaves url at its initial value.
    var type = 0
    var url: String = ""

    // Observable.empty() completes without emitting anything, so no data is produced here for
    // businessNext.
    override fun getObservable(): Observable<Any>
        = Observable.empty()

    // Reads type, so it yields a real title only if initData has already set it.
    override fun bindTitle(): CharSequence = when (type) {
            //3：隐私政策
            3 -> {
                "隐私政策"
            }
            //2：服务协议
            2 -> {
                "服务协议"
            }
            //4：医疗机构入驻协议
            4 -> {
                "医疗机构入驻协议"
            }
            //5：商城入驻协议
            5 -> {
                "商城入驻协议"
            }
            //1：专家入驻协议
            1 -> {
                "专家入驻协议"
            }
            else -> {
                ""
            }
        }

    override fun initData(extras: Bundle?) {
        if (extras != null) {
            type = extras.getInt(TYPE)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        when (type) {
            //专家入驻协议
            1 -> {
                // Types 1 and 2 load the same page, yet they show different titles.
                url = "http://portal.example/doc/doctorAgreement.html"
            }
            //服务协议
            2 -> {
                url = "http://portal.example/doc/doctorAgreement.html"
            }
            //隐私政策
            3 -> {
                url = "http://portal.example/doc/h5.html"
            }
            //医疗机构入驻协议
            4 -> {
                url = "http://portal.example/doc/medicalAgreement.html"
            }
            //商城入驻协议
            5 -> {
                url = "http://portal.example/doc/merchantAgreement.html"
            }
        }
        RxWebViewTool.initWebView(this, mWvUserAgreement)
        RxWebViewTool.loadUrl(mWvUserAgreement, url)
        applyDebouchingClickListener(debouchingClick, btnAgree)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_user_agreement
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            btnAgree -> {
                // Subscribers must listen on this same key, "2022", to learn that the user agreed;
                // "2021" is the forced sign-out.
                LiveEventBusHelper.postEvent("2022")
                // The screen closes right after posting, whether or not any listener is
                // subscribed.
                finish()
            }
        }
    }

    override fun businessNext(data: Any) {

    }

    companion object {
        /**
         * 类型
         */
        private const val TYPE = "type"

        /**
         * type should be 1 to 5 to match a title and a page; it is stored under TYPE for initData
         * to read back.
         */
        fun start(type: Int) {
            val bundle = Bundle()
            bundle.putInt(TYPE, type)
            ActivityUtils.startActivity(bundle, UserAgreementActivity::class.java)
        }
    }
}
