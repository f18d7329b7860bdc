/*
 * Create screen for common replies: save sends new replies with the COMMON_REPLY add type.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.QuickResponseAddType

class QuickReplyDetailsCommonReplyActivity : QuickReplyDetailsActivity(), ICommonReply {
    override val quickResponseAddType: QuickResponseAddType
        get() = QuickResponseAddType.COMMON_REPLY
}
