/*
 * Displays a list of free clinic consultations and picks a row layout for each item from its
 * itemType. getItemType passes the item's itemType to the base adapter, which matches it against
 * the itemViewType of each registered provider. The three concrete providers differ only in that
 * type value and their layout, and every row is bound by the shared
 * FreeClinicItemProvider.convert. Taps on the select and reply views are passed on to the
 * adapter's child click listener.
 */
package com.melbelia.inquiry.doctor.business

import android.view.View
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.FreeClinic
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.pelvatro.base.adapter.NullItemProvider
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid

/**
 * 义诊问诊列表适配器
 **/

class FreeClinicsAdapter @JvmOverloads constructor(data: MutableList<FreeClinic>? = null) :
    BaseProviderMultiAdapter<FreeClinic>(data) {

    /**
     * Providers are registered when the adapter is built, before any row is bound, so every item
     * type has a provider by the first render.
     */
    init {
        this.addItemProvider(NullItemProvider())

        addItemProvider(SelectFreeClinicInfoItemProvider())
        addItemProvider(FreeClinicServicePendingReplyItemProvider())
        addItemProvider(FreeClinicServiceRepliedItemProvider())

        //点击事件
        addChildClickViewIds(R.id.mTvFreeClinicSelect, R.id.mTvFreeClinicReply)
    }

    /**
     * The value read here must equal one of the registered itemViewType values, for example 5496
     * selects the pending-reply layout.
     */
    override fun getItemType(data: List<FreeClinic>, position: Int): Int = data[position].itemType

    /**
     * intValue is the number compared with FreeClinic.itemType; the enum constants themselves are
     * not used in getItemType.
     */
    enum class ItemType(val intValue: Int) {
        /**
         * 待选问诊信息
         */
        SELECT_FREE_CLINIC_INFO(5495),

        /**
         * 义诊问诊待回复
         */
        FREE_CLINIC_SERVICE_PENDING_REPLY(5496),

        /**
         * 义诊问诊已回复
         */
        FREE_CLINIC_SERVICE_REPLIED(5497);

    }

    /**
     * Views are bound by their id, so every layout used with this provider must contain each view
     * that convert references.
     */
    open class FreeClinicItemProvider(override val itemViewType: Int, override val layoutId: Int) :
        BaseItemProvider<FreeClinic>() {

        override fun convert(helper: BaseViewHolder, item: FreeClinic) {

            /*标题描述*/helper.setText(R.id.mTvFreeClinicTitle, item.description)

            /*绘制图片*/helper.getView<NineGridView>(R.id.mNgvFreeClinic).apply {
                // Each semicolon-separated entry of image becomes one grid cell, kept in order.
                val nineGridList = item.image.splitSemicolon.map { it.nineGrid }.toMutableList()

                // The handler is empty, so tapping a picture does nothing.
                imageClick = { _, _, _ -> }
                render(nineGridList)
                // The grid takes no space when the split gives no image entries.
                visibility = if (nineGridList.isNotEmpty()) View.VISIBLE else View.GONE
            }

            /*问诊时间*/helper.setText(R.id.mTvFreeClinicQuestionTime, item.applyTime + " 提问")

            // A missing appUser is replaced by a default User, so the avatar and the info line
            // still bind without a null check.
            val user = item.appUser ?: User()
            /*头像*/imageLoader.with {
                this.url = user.avatar
                this.placeholder = R.color.defaultAvatar
            }.into(helper.getView(R.id.mCivFreeClinicQuestionUserAvatar))
            //个人信息
            helper.setText(
                R.id.mTvFreeClinicQuestionUserInfo,
                listOf(
                    /*就诊人*/user.name,
                    /*年龄*/"${user.birthday.apiAge}岁",
                    /*性别*/user.gender.apiGender
                ).getSplicePoint()
            )
        }
    }

    /**
     * Default arguments let the adapter create each provider with no arguments.
     */
    class SelectFreeClinicInfoItemProvider(
        override val itemViewType: Int = ItemType.SELECT_FREE_CLINIC_INFO.intValue,
        override val layoutId: Int = R.layout.item_select_free_clinic_info
    ) : FreeClinicItemProvider(itemViewType, layoutId)

    class FreeClinicServicePendingReplyItemProvider(
        override val itemViewType: Int = ItemType.FREE_CLINIC_SERVICE_PENDING_REPLY.intValue,
        override val layoutId: Int = R.layout.item_free_clinic_service_pending_reply
    ) : FreeClinicItemProvider(itemViewType, layoutId)

    class FreeClinicServiceRepliedItemProvider(
        override val itemViewType: Int = ItemType.FREE_CLINIC_SERVICE_REPLIED.intValue,
        override val layoutId: Int = R.layout.item_free_clinic_service_replied
    ) : FreeClinicItemProvider(itemViewType, layoutId)

}
