/*
 * Fills in the quick replies contract for the common reply category. Each tag is the Java class
 * name of this category's add screen, edit screen or list fragment, and list requests use
 * COMMON_REPLY.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickResListType
import com.melbelia.inquiry.doctor.business.workbench.QuickReplyDetailsCommonReplyActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplyDetailsEditCommonReplyActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsFragment

interface ICommonReply : IQuickReplies {

    override val addQuickReplyCompleteTag: String
        get() = QuickReplyDetailsCommonReplyActivity::class.java.name

    /**
     * The nested name has a dollar sign:
     * com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsFragment$CommonReplyFragment.
     */
    override val deleteQuickReplyTag: String
        get() = QuickReplySettingsFragment.CommonReplyFragment::class.java.name

    override val editQuickReplyCompleteTag: String
        get() = QuickReplyDetailsEditCommonReplyActivity::class.java.name

    override val getQuickResListType: GetQuickResListType
        get() = GetQuickResListType.COMMON_REPLY

}
