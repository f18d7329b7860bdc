/*
 * Shows a fixed pending-review screen titled 入驻机构详情 from layout_certification_pending_review; it
 * reads no extras, handles no clicks and its await block is empty, so nothing is loaded.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.coroutines.CoroutineScope

//已提交申请
class AuditStatusApplayActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        /**
         * Passes no extras, since initData reads none.
         */
        fun start() {
            ActivityUtils.startActivity(AuditStatusApplayActivity::class.java)
        }
    }

    override fun bindTitle(): CharSequence? = "入驻机构详情"

    override fun bindLayout(): Int = R.layout.layout_certification_pending_review

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData(extras: Bundle?) {

    }

    override fun onDebouchingClick(view: View) {
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        
    }
}
