/*
 * Gives a quick-reply screen its list request type and adapter item type, plus string tags for
 * adding, deleting and editing a reply.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickResListType

interface IQuickReplies {
    val getQuickResListType: GetQuickResListType
    val quickRepliesAdapterItemType: QuickRepliesAdapter.ItemType
    val addQuickReplyCompleteTag: String
    val deleteQuickReplyTag: String
    val editQuickReplyCompleteTag: String
}
