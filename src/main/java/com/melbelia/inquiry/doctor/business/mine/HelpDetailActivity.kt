/*
 * Shows one help-center article: start puts the article id into a Bundle and opens this activity,
 * initData reads it back into id, and the await block fetches the article by that id, renders its
 * HTML detail in the WebView and sets the title view. The fetch reads id, so it depends on
 * initData having stored it first.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.HelpCenterArticleApi
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.android.synthetic.main.activity_help_detail.*
import kotlinx.coroutines.CoroutineScope

class HelpDetailActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Stays 0 when the activity is opened without extras.
     */
    private var id: Long = 0

    companion object {

        private const val ID = "id"

        fun start(id: Long) {
            val bundle = Bundle()
            bundle.putLong(ID, id)
            ActivityUtils.startActivity(bundle, HelpDetailActivity::class.java)
        }
    }


    override fun bindTitle() = "问题详情"

    override fun bindLayout(): Int = R.layout.activity_help_detail

    override fun initData(extras: Bundle?) {
        if (extras != null) {
            // Bundle.getLong gives 0 when the key is missing, so an intent without an id also
            // requests article 0.
            id = extras.getLong(ID)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
        TODO("Not yet implemented")
    }

    /**
     * The detail is loaded as an HTML string in UTF-8 with no base URL, and the title is set only
     * after the request succeeds.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val result = HelpCenterArticleApi.getHelpArticleDetail(id).await()
        wv_content.loadDataWithBaseURL(null, result.detail, "text/html", "UTF-8", null)
        mTvTitle.text = result.title
    }
}
