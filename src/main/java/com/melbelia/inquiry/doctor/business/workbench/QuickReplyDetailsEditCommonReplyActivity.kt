/*
 * Edit screen for common replies, adding no members to its supertypes.
 */
package com.melbelia.inquiry.doctor.business.workbench

class QuickReplyDetailsEditCommonReplyActivity: QuickReplyDetailsEditActivity(), ICommonReply
