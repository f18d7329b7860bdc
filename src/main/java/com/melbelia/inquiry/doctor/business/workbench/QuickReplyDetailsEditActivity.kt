/*
 * Base for screens that edit an existing quick reply picked by id. initData takes the id from the
 * launch extras. The await block fetches that reply and fills the content field with its text.
 * save sends the edited text for the same id and then posts an event. The companion opens each
 * category's edit screen with the id in its bundle.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.QuickResponseApi
import com.melbelia.inquiry.doctor.api.response.QuickReply
import com.pelvatro.base.util.LiveEventBusHelper
import com.noober.background.view.BLEditText
import kotlinx.coroutines.CoroutineScope

abstract class QuickReplyDetailsEditActivity: IQuickReplyDetailsActivity() {

    /**
     * Set from the launch extras in initData and read by both the fetch in the await block and the
     * update in save.
     */
    var id = ""

    override fun initData(extras: Bundle?) {
        super.initData(extras)
        extras?.apply {
            getString(ID)?.let {
                id = it
            }
        }
    }

    /**
     * Needs id already set by initData, since the fetch uses it.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val reply: QuickReply = QuickResponseApi.get(id).await()
        findViewById<BLEditText>(R.id.mEtQuickReplyDetailsContent).setText(reply.content)
    }

    override suspend fun save(content: String) {
        //保存操作
        QuickResponseApi.update(id, content).await()
        // Posted only after the update request has returned, with a Pair of aTag and the edited
        // id.
        LiveEventBusHelper.postEvent("9378", aTag to id)
    }


    companion object {
        /**
         * ID
         */
        const val ID = "id"

        /**
         * Private, so callers go through the three category starters, each bound to a fixed
         * subclass.
         */
        private inline fun <reified T: QuickReplyDetailsEditActivity> start(id: String) {
            val bundle = Bundle().apply {
                // This key has the same value as ID, which initData reads back, so the two must
                // change together.
                putString("id", id)
            }
            ActivityUtils.startActivity(bundle, T::class.java)
        }

        fun commonReplyStart(id: String) {
            start<QuickReplyDetailsEditCommonReplyActivity>(id)
        }

        fun diagnosisProblemsStart(id: String) {
            start<QuickReplyDetailsEditDiagnosisProblemsActivity>(id)
        }

        fun conditioningAdviceStart(id: String) {
            start<QuickReplyDetailsEditConditioningAdviceActivity>(id)
        }
    }
}
