/*
 * Binds Evaluation records into a RecyclerView list whose row layout is picked by each record's
 * own itemType, which must equal one of the three ItemType values that the registered providers
 * carry. The shared base provider fills in the order number, clinic name, a non-scrolling drug
 * sub-list, the text and an image grid. Each subclass calls it first and then adds patient details
 * or hides one of the two toggle labels. Clicks on those two labels are registered as child clicks
 * so the adapter's child-click listener receives them.
 */
package com.melbelia.inquiry.doctor.business

import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Evaluation
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid

class EvaluationsAdapter(data: MutableList<Evaluation>? = null) : BaseProviderMultiAdapter<Evaluation>(data) {
    /**
     * Each intValue serves as a view type key, so the numbers must stay distinct from one another.
     */
    enum class ItemType(val intValue: Int) {
        EVALUATION_MANAGEMENT(8646),
        VIEW_EVALUATION_ENABLE(8647),
        VIEW_EVALUATION_DISABLE(8648),
    }

    init {
        addItemProvider(EvaluationManagementItemProvider())
        addItemProvider(ViewEvaluationEnableItemProvider())
        addItemProvider(ViewEvaluationDisableItemProvider())
        addChildClickViewIds(R.id.mTvEvaluationEnable, R.id.mTvEvaluationDisable)
    }

    /**
     * Returns the record's itemType unchanged, so whoever builds the data must set it to one of
     * the ItemType values for a matching provider to exist.
     */
    override fun getItemType(data: List<Evaluation>, position: Int): Int = data[position].itemType

    /**
     * Subclasses supply itemViewType and layoutId through their default constructor arguments,
     * pairing each ItemType with its own layout.
     */
    open class EvaluationItemProvider(override val itemViewType: Int, override val layoutId: Int) : BaseItemProvider<Evaluation>() {


        /**
         * Every subclass calls this first, so the shared fields are bound before the
         * variant-specific changes.
         */
        @CallSuper
        override fun convert(helper: BaseViewHolder, item: Evaluation) {
            helper.setText(R.id.mTvEvaluationOrderNumber, "订单编号：${item.orderSn}")
            // A null clinics object passes null as the text.
            helper.setText(R.id.mTvEvaluationClinicName, item.clinics?.name)
            helper.getView<RecyclerView>(R.id.mRvEvaluationDrug).run {
                // Vertical scrolling is turned off so the inner drug list does not scroll on its
                // own inside the outer list.
                layoutManager = object : LinearLayoutManager(this@EvaluationItemProvider.context) {
                    override fun canScrollVertically(): Boolean = false
                }
                // A new DrugsAdapter is built on every bind from a fresh mutable copy of drugList.
                adapter = DrugsAdapter(item.drugList.toMutableList())
            }
            helper.setText(R.id.mTvEvaluationContent, item.content)
            // images holds semicolon-separated entries, so "a.jpg;b.jpg" becomes two grid cells.
            val list = item.images.splitSemicolon.map { it.nineGrid }.toMutableList()
            helper.getView<NineGridView>(R.id.mNgvEvaluationImage).run {
                // Image taps are given an empty handler.
                imageClick = { _, _, _ -> }
                render(list)
                // The grid is hidden when there are no images.
                visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    class EvaluationManagementItemProvider(itemViewType: Int = ItemType.EVALUATION_MANAGEMENT.intValue, layoutId: Int = R.layout.item_evaluation_management) : EvaluationItemProvider(itemViewType, layoutId) {


        @CallSuper
        override fun convert(helper: BaseViewHolder, item: Evaluation) {
            super.convert(helper, item)
            // A missing appUser is replaced by a default User, so the lines below need no null
            // checks.
            val appUser = item.appUser ?: User()
            helper.setText(R.id.mTvEvaluationTime, "${item.commentTime}评价")
            imageLoader.with {
                url = appUser.avatar
                placeholder = R.color.defaultAvatar
            }.into(helper.getView(R.id.mCivEvaluationPatientAvatar))
            // Joins name, age with its suffix and gender into one line through getSplicePoint.
            helper.setText(R.id.mTvEvaluationPatientInfo, listOf(appUser.name, "${appUser.birthday.apiAge}岁", appUser.gender.apiGender).getSplicePoint())
        }
    }

    class ViewEvaluationEnableItemProvider(itemViewType: Int = ItemType.VIEW_EVALUATION_ENABLE.intValue, layoutId: Int = R.layout.item_view_evaluation_enable) : EvaluationItemProvider(itemViewType, layoutId) {


        @CallSuper
        override fun convert(helper: BaseViewHolder, item: Evaluation) {
            super.convert(helper, item)
            // The enable variant hides its own enable label.
            helper.setVisible(R.id.mTvEvaluationEnable, false)
        }
    }

    class ViewEvaluationDisableItemProvider(itemViewType: Int = ItemType.VIEW_EVALUATION_DISABLE.intValue, layoutId: Int = R.layout.item_view_evaluation_disable) : EvaluationItemProvider(itemViewType, layoutId) {


        @CallSuper
        override fun convert(helper: BaseViewHolder, item: Evaluation) {
            super.convert(helper, item)
            // The disable variant hides its own disable label.
            helper.setVisible(R.id.mTvEvaluationDisable, false)
        }
    }
}
