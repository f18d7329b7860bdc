/*
 * Edit screen for conditioning advice, adding no members to its supertypes.
 */
package com.melbelia.inquiry.doctor.business.workbench

class QuickReplyDetailsEditConditioningAdviceActivity: QuickReplyDetailsEditActivity(), IConditioningAdvice
