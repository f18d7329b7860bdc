/*
 * Fills in the quick replies contract for conditioning advice. Each tag is the class name of this
 * category's add screen, edit screen or list fragment, and list requests use CONDITIONING_ADVICE.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickResListType
import com.melbelia.inquiry.doctor.business.workbench.QuickReplyDetailsConditioningAdviceActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplyDetailsEditConditioningAdviceActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsFragment

interface IConditioningAdvice : IQuickReplies {

    override val addQuickReplyCompleteTag: String
        get() = QuickReplyDetailsConditioningAdviceActivity::class.java.name

    /**
     * The common reply and diagnosis problems variants point at other nested fragments, so this
     * tag differs from theirs.
     */
    override val deleteQuickReplyTag: String
        get() = QuickReplySettingsFragment.ConditioningAdviceFragment::class.java.name

    override val editQuickReplyCompleteTag: String
        get() = QuickReplyDetailsEditConditioningAdviceActivity::class.java.name

    override val getQuickResListType: GetQuickResListType
        get() = GetQuickResListType.CONDITIONING_ADVICE

}
