/*
 * Shows one system message. start() packs the id and title into the launch Bundle, and initData
 * restores them into fields; bindTitle returns the restored title. The await block fetches the
 * message detail by id and renders its HTML body in the WebView.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.SystemMessageApi
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity

import kotlinx.android.synthetic.main.activity_system_message_detail.*
import kotlinx.coroutines.CoroutineScope

class SystemMessageDetailActivity : CoroutineBaseTitleActivity<Unit>() {
    /**
     * Stays 0 when extras is null, and getLong also gives 0 for an absent key, so the detail
     * request would then ask for id 0.
     */
    private var id = 0L
    /**
     * Kept as an empty string if the TITLE extra is missing or null.
     */
    private var title = ""

    companion object {
        private const val ID = "id"
        private const val TITLE = "title"
        fun start(id: Long, title: String) {
            val bundle = Bundle().apply {
                putLong(ID, id)
                putString(TITLE, title)
            }
            ActivityUtils.startActivity(bundle, SystemMessageDetailActivity::class.java)
        }
    }

    override fun bindLayout() = R.layout.activity_system_message_detail

    override fun bindTitle() = title

    override fun initData(extras: Bundle?) {
        extras?.apply {
            id = getLong(ID)
            getString(TITLE)?.let { title = it }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {}

    override fun onDebouchingClick(view: View) {
        TODO("Not yet implemented")
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val detail = SystemMessageApi.getDetail(id).await()
        wv_content.loadDataWithBaseURL(null, detail.detail, "text/html", "UTF-8", null)
    }
}
