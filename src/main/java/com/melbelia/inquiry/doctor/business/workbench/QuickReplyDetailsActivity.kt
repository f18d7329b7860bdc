/*
 * Base for screens that create a new quick reply. save sends the content with the subclass's
 * quickResponseAddType, waits for the request, then posts an event. The companion opens each
 * concrete create screen.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.api.QuickResponseApi
import com.pelvatro.base.util.LiveEventBusHelper

abstract class QuickReplyDetailsActivity: IQuickReplyDetailsActivity(), IQuickReplyDetailsAdd {

    override suspend fun save(content: String) {
        //保存操作
        QuickResponseApi.add(quickResponseAddType, content).await()
        // The event goes out only after await() returns, so it follows the completed add request.
        LiveEventBusHelper.postEvent("9377", aTag)
    }

    companion object {
        inline fun <reified T: QuickReplyDetailsActivity> start() {
            ActivityUtils.startActivity(T::class.java)
        }

        fun commonReplyStart() {
            start<QuickReplyDetailsCommonReplyActivity>()
        }

        fun diagnosisProblemsStart() {
            start<QuickReplyDetailsDiagnosisProblemsActivity>()
        }

        fun conditioningAdviceStart() {
            start<QuickReplyDetailsConditioningAdviceActivity>()
        }
    }
}
