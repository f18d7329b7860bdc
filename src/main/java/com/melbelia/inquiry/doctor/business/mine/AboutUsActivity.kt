/*
 * Shows an about-us screen that combines HTML fetched from the help-center API with the installed
 * app version. The bind methods supply the layout and title. initView sets up the web view and
 * version label, and the await block later renders the fetched HTML into that same web view, found
 * again by id.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.HelpCenterArticleApi
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.view.RxWebViewTool
import com.pelvatro.base.view.nestedscroll.NestedScrollWebView
import kotlinx.coroutines.CoroutineScope

class AboutUsActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {

        fun start() {
            ActivityUtils.startActivity(AboutUsActivity::class.java)
        }

    }

    override fun onDebouchingClick(view: View) {
    }

    override fun bindTitle(): CharSequence {
        return "关于我们"
    }

    override fun initView(savedInstanceState: Bundle?) {
        val webSettings = findViewById<NestedScrollWebView>(R.id.mWvAboutUs)

        RxWebViewTool.initWebView(this, webSettings)

        // The version name is read from the installed package, not from the server response.
        findViewById<TextView>(R.id.version_name).text = AppUtils.getAppVersionName()
    }

    override fun initData(extras: Bundle?) {

    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {
            // This suspends until the about-us request finishes. The HTML in detail is then loaded
            // with null base and history URLs, so relative links in it have no base to resolve
            // against.
            val data = HelpCenterArticleApi.aboutUs().await()
            findViewById<NestedScrollWebView>(R.id.mWvAboutUs).loadDataWithBaseURL(
                    null
                    , data.detail
                    , "text/html"
                    , "UTF-8"
                    , null
            )
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_about_us
    }
}
