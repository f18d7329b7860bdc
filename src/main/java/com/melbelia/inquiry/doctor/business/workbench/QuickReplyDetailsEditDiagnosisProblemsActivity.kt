/*
 * Edit screen for diagnosis problems, adding no members to its supertypes.
 */
package com.melbelia.inquiry.doctor.business.workbench

class QuickReplyDetailsEditDiagnosisProblemsActivity: QuickReplyDetailsEditActivity(), IDiagnosisProblems
