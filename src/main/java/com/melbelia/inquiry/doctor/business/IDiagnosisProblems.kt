/*
 * Fills in the quick replies contract for diagnosis problems. Each tag is the class name of this
 * category's add screen, edit screen or list fragment.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickResListType
import com.melbelia.inquiry.doctor.business.workbench.QuickReplyDetailsDiagnosisProblemsActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplyDetailsEditDiagnosisProblemsActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsFragment

interface IDiagnosisProblems : IQuickReplies {

    override val addQuickReplyCompleteTag: String
        get() = QuickReplyDetailsDiagnosisProblemsActivity::class.java.name

    override val deleteQuickReplyTag: String
        get() = QuickReplySettingsFragment.DiagnosisProblemsFragment::class.java.name

    override val editQuickReplyCompleteTag: String
        get() = QuickReplyDetailsEditDiagnosisProblemsActivity::class.java.name

    /**
     * This selects the diagnosis problems list from the quick reply list request, unlike the
     * COMMON_REPLY and CONDITIONING_ADVICE siblings.
     */
    override val getQuickResListType: GetQuickResListType
        get() = GetQuickResListType.DIAGNOSIS_PROBLEMS

}
