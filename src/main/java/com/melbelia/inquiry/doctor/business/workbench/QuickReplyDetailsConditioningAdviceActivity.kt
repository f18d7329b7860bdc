/*
 * Create screen for conditioning advice: save sends new replies with the CONDITIONING_ADVICE add
 * type.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.QuickResponseAddType

class QuickReplyDetailsConditioningAdviceActivity: QuickReplyDetailsActivity(), IConditioningAdvice {
    override val quickResponseAddType: QuickResponseAddType
        get() = QuickResponseAddType.CONDITIONING_ADVICE
}
