/*
 * Create screen for diagnosis problems: save sends new replies with the DIAGNOSIS_PROBLEMS add
 * type.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.QuickResponseAddType

class QuickReplyDetailsDiagnosisProblemsActivity: QuickReplyDetailsActivity(), IDiagnosisProblems {
    override val quickResponseAddType: QuickResponseAddType
        get() = QuickResponseAddType.DIAGNOSIS_PROBLEMS
}
