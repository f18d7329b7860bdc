/*
 * Binds quick reply text into one of two row layouts, chosen per item by matching
 * QuickReply.itemType against the view type each provider declares. Plain rows go through a
 * single-choice helper and settings rows through a multi-choice helper; both show the checked
 * state by toggling the row view's isSelected. Edit and sort buttons inside rows are registered as
 * child click targets for the hosting screen to handle.
 */
package com.melbelia.inquiry.doctor.business

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.QuickReply
import com.pelvatro.base.util.Checker
import com.luwei.checkhelper.MultiCheckHelper
import com.luwei.checkhelper.SingleCheckHelper

/**
 * 快捷回复列表
 */
class QuickRepliesAdapter @JvmOverloads constructor(data: MutableList<QuickReply>? = null) : BaseProviderMultiAdapter<QuickReply>(data) {

    /**
     * Each intValue is used as the RecyclerView view type, so the itemType stored on a QuickReply
     * must equal one of these values for a provider to match it.
     */
    enum class ItemType(
        val intValue: Int
    ) {

        QUICK_REPLY(2476),

        QUICK_REPLY_SETTINGS(2477),
    }

    /**
     * Declared inner so that convert can reach the outer adapter's helper fields.
     */
    inner class QuickReplyItemProvider @JvmOverloads constructor(
        override val itemViewType: Int = ItemType.QUICK_REPLY.intValue,
        override val layoutId: Int = R.layout.item_quick_reply
    ) : BaseItemProvider<QuickReply>() {

        override fun convert(helper: BaseViewHolder, item: QuickReply) {
            helper.setText(R.id.mTvQuickReplyContent, item.content)
            singlecheckHelper.bind(item, helper, helper.itemView)
        }
    }

    inner class QuickReplySettingsItemProvider @JvmOverloads constructor(
        override val itemViewType: Int = ItemType.QUICK_REPLY_SETTINGS.intValue,
        override val layoutId: Int = R.layout.item_quick_reply_settings
    ) : BaseItemProvider<QuickReply>() {

        override fun convert(helper: BaseViewHolder, item: QuickReply) {
            helper.setText(R.id.mTvQuickReplyContent, item.content)
            checkHelper.bind(item, helper, helper.itemView)
        }
    }

    /**
     * The first Checker lambda runs when a reply becomes checked and the second when it is
     * unchecked; with the multi helper, several settings rows can stay selected at once.
     */
    val checkHelper = MultiCheckHelper().apply {
        register(QuickReply::class.java, Checker({ _: QuickReply, helper: BaseViewHolder -> helper.itemView.isSelected = true }, { _: QuickReply, helper: BaseViewHolder -> helper.itemView.isSelected = false }))
    }

    /**
     * Uses the same selection rendering, but at most one plain row is checked at a time, and
     * setCanCancel(false) turns off cancelling a checked row.
     */
    val singlecheckHelper = SingleCheckHelper().apply {
        register(QuickReply::class.java, Checker({ _: QuickReply, helper: BaseViewHolder -> helper.itemView.isSelected = true }, { _: QuickReply, helper: BaseViewHolder -> helper.itemView.isSelected = false }))
        setCanCancel(false)
    }


    /**
     * Both helpers are declared above this block, so they are initialised before the providers
     * that use them are added.
     */
    init {
        addItemProvider(QuickReplyItemProvider())
        addItemProvider(QuickReplySettingsItemProvider())

        addChildClickViewIds(R.id.mTvQuickReplyEdit, R.id.mTvQuickReplySort)
    }

    override fun getItemType(data: List<QuickReply>, position: Int): Int {
        return data[position].itemType
    }
}
