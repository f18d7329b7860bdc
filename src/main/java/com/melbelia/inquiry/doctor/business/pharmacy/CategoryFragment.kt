/*
 * Shows a two-level category picker for the mall selected by Type. getAwaitBlock loads the
 * first-level list into FirstLevelAdapter, whose setList pre-marks the first entry in its
 * single-check helper. Checking a first-level row stores it in firstLevelCategory and calls
 * requestSecondLevel. That method fetches the row's children and flattens them into a sectioned,
 * wrapping second-level list. Tapping a second-level item stamps it with the Type's drugsFlagType,
 * posts it on the event bus and finishes the host activity, so the picker returns exactly one item
 * per session.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.GoodsCategoryApi
import com.melbelia.inquiry.doctor.api.response.Category
import com.melbelia.inquiry.doctor.business.DrugsFragment
import com.google.android.flexbox.FlexboxLayoutManager
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.launchLoading
import com.pelvatro.base.util.Checker
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.luwei.checkhelper.CheckHelper
import com.luwei.checkhelper.SingleCheckHelper

import kotlinx.android.synthetic.main.fragment_mall_category.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Both adapters are lateinit and assigned in initView, so getAwaitBlock and requestSecondLevel
 * must not run before initView.
 */
class CategoryFragment : CoroutineBaseFragment<Unit>() {
    private lateinit var firstLevelAdapter: FirstLevelAdapter
    private lateinit var secondLevelAdapter: SecondLevelAdapter
    /**
     * Kept as the default when the arguments carry no Type.
     */
    private var type: Type = Type.ONLINE_SHOPPING_MALL

    /**
     * Each constant pairs an integer code with the category set to fetch and the flag stamped on
     * the chosen item. Constants sharing a categoryType load the same categories and differ only
     * in drugsFlagType; for example, all four ONLINE_SHOPPING_MALL variants fetch
     * Category.Type.ONLINE_SHOPPING_MALL.
     */
    enum class Type(val intValue: Int, val categoryType: Category.Type, val drugsFlagType: DrugsFragment.Type) {
        ONLINE_SHOPPING_MALL(
            intValue = 9360,
            categoryType = Category.Type.ONLINE_SHOPPING_MALL,
            drugsFlagType = DrugsFragment.Type.ONLINE_SHOPPING_MALL
        ),
        ONLINE_SHOPPING_MALL_SEARCH(
            intValue = 9361,
            categoryType = Category.Type.ONLINE_SHOPPING_MALL,
            drugsFlagType = DrugsFragment.Type.ONLINE_SHOPPING_MALL_SEARCH
        ),
        CHINESE_MEDICINE_MALL(
            intValue = 9362,
            categoryType = Category.Type.CHINESE_MEDICINE_MALL,
            drugsFlagType = DrugsFragment.Type.CHINESE_MEDICINE_MALL
        ),
        CHINESE_MEDICINE_MALL_SEARCH(
            intValue = 9363,
            categoryType = Category.Type.CHINESE_MEDICINE_MALL,
            drugsFlagType = DrugsFragment.Type.CHINESE_MEDICINE_MALL_SEARCH
        ),
        PREPARATION_PHARMACY(
            intValue = 9364,
            categoryType = Category.Type.PREPARATION_PHARMACY,
            drugsFlagType = DrugsFragment.Type.PREPARATION_PHARMACY
        ),
        PREPARATION_PHARMACY_SEARCH(
            intValue = 9365,
            categoryType = Category.Type.PREPARATION_PHARMACY,
            drugsFlagType = DrugsFragment.Type.PREPARATION_PHARMACY_SEARCH
        ),
        ONLINE_SHOPPING_MALL_QUICK(
            intValue = 9366,
            categoryType = Category.Type.ONLINE_SHOPPING_MALL,
            drugsFlagType = DrugsFragment.Type.ONLINE_SHOPPING_MALL_QUICK
        ),
        ONLINE_SHOPPING_MALL_QUICK_SEARCH(
            intValue = 9367,
            categoryType = Category.Type.ONLINE_SHOPPING_MALL,
            drugsFlagType = DrugsFragment.Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH
        ),
        CHINESE_MEDICINE_MALL_QUICK(
            intValue = 9368,
            categoryType = Category.Type.CHINESE_MEDICINE_MALL,
            drugsFlagType = DrugsFragment.Type.CHINESE_MEDICINE_MALL_QUICK
        ),
        CHINESE_MEDICINE_MALL_QUICK_SEARCH(
            intValue = 9369,
            categoryType = Category.Type.CHINESE_MEDICINE_MALL,
            drugsFlagType = DrugsFragment.Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH
        ),
        PREPARATION_PHARMACY_QUICK(
            intValue = 9370,
            categoryType = Category.Type.PREPARATION_PHARMACY,
            drugsFlagType = DrugsFragment.Type.PREPARATION_PHARMACY_QUICK
        ),
        PREPARATION_PHARMACY_QUICK_SEARCH(
            intValue = 9371,
            categoryType = Category.Type.PREPARATION_PHARMACY,
            drugsFlagType = DrugsFragment.Type.PREPARATION_PHARMACY_QUICK_SEARCH
        );

        companion object {
            /**
             * Linear scan over the constants by intValue; for example, 9364 gives
             * PREPARATION_PHARMACY, and a value with no match gives null.
             */
            fun find(value: Int): Type? {
                return values().find {
                    it.intValue == value
                }
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_mall_category
    }

    override fun initData(arguments: Bundle?) {
        // The safe cast plus elvis keeps the current type when arguments are null, the key is
        // missing or the stored value is not a Type.
        type = arguments?.getSerializable(TYPE) as? Type ?: type
    }

    override fun initView(savedInstanceState: Bundle?) {
        mRvMallCategoryFirstLevel.layoutManager = LinearLayoutManager(context)
        firstLevelAdapter = FirstLevelAdapter()
        mRvMallCategoryFirstLevel.adapter = firstLevelAdapter

        // Flexbox lets the second-level cells wrap across the row instead of stacking one per
        // line.
        mRvMallCategorySecondLevel.layoutManager = FlexboxLayoutManager(context)
        secondLevelAdapter = SecondLevelAdapter().also {
            it.setOnItemClickListener { _, _, position ->
                val item = it.data[position]
                // Mutates the shared Category object before posting, so the receiver can tell
                // which mall and mode produced the selection.
                item.drugsFlagType = type.drugsFlagType
                // Subscribers must observe the same string key to receive the chosen Category.
                LiveEventBusHelper.postEvent(
                    "9366",
                    item
                )
                // activity is null once the fragment is detached; the safe call then skips
                // finishing.
                activity?.finish()
            }
        }
        mRvMallCategorySecondLevel.adapter = secondLevelAdapter
        // Retry re-runs requestSecondLevel against whatever firstLevelCategory is current at that
        // moment.
        secondLevelgloadingHolder = getGloadingHolder(mRvMallCategorySecondLevel).withRetry {
            requestSecondLevel()
        }
    }

    /**
     * Hands the fetched list to FirstLevelAdapter.setList, which marks the first entry before the
     * rows bind.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val categoryList = GoodsCategoryApi.getCategoryList(type.categoryType).await()
        firstLevelAdapter.setList(categoryList)
    }

    override fun onDebouchingClick(view: View) {
    }

    /**
     * Set in initView; it drives the loading, empty and error states of the second-level list
     * only.
     */
    private lateinit var secondLevelgloadingHolder: Gloading.Holder
    /**
     * Holds the in-flight second-level request so a newer selection can cancel it. Without this, a
     * slow earlier response could overwrite the list for the newer selection.
     */
    private var secondLevelJob: Job? = null
    /**
     * requestSecondLevel does nothing while this placeholder's id is empty, that is, until a
     * first-level row has been checked.
     */
    private var firstLevelCategory: Category = Category()

    internal fun requestSecondLevel() {
        if (firstLevelCategory.id.isEmpty()) return
        secondLevelJob?.cancel()
        // The block's Boolean result, list.isEmpty(), goes back to launchLoading alongside
        // isShowEmpty = true.
        secondLevelJob = launchLoading(secondLevelgloadingHolder, isShowEmpty = true) {
            val categoryList = GoodsCategoryApi.getChildrenList(firstLevelCategory.id).await()
            // Flattens each parent followed by its children. For example, [A(a1, a2), B(b1)]
            // becomes [A, a1, a2, B, b1].
            val list = categoryList.fold(mutableListOf<Category>()) { result, category ->
                result.also {
                    it.add(category)
                    it.addAll(category.children)
                }
            }.map {
                // Marks rows in place; isHeader decides whether BaseSectionQuickAdapter renders a
                // row through convertHeader or convert.
                it.also {
                    it.isHeader = Category.Level.toLevel(it.level).bolValue
                }
            }
            secondLevelAdapter.setList(list)
            list.isEmpty()
        }
    }

    /*
    * 一级 分类
    * */
    inner class FirstLevelAdapter(data: MutableList<Category>? = null, layoutResId: Int = R.layout.item_category_first_level) :
        BaseQuickAdapter<Category, BaseViewHolder>(layoutResId, data) {
        /**
         * Single selection: checking one Category unchecks the previous one. The registered
         * Checker toggles the row's selected state and its indicator's visibility.
         */
        private val checkHelper = SingleCheckHelper().also {
            it.register(
                Category::class.java,
                Checker<Category, BaseViewHolder>(
                    onCheck = { _, helper ->
                        helper.itemView.isSelected = true
                        helper.setGone(R.id.mViewCategoryFirstLevelIndicator, false)
                    },
                    onUncheck = { _, helper ->
                        helper.itemView.isSelected = false
                        helper.setGone(R.id.mViewCategoryFirstLevelIndicator, true)
                    }
                )
            )
            it.addOnCheckListener(
                Category::class.java,
                object : CheckHelper.OnCheckListener<Category, RecyclerView.ViewHolder> {
                    // Uncheck callbacks (boolValue false) are ignored, so only the newly selected
                    // row triggers a fetch.
                    override fun onCheck(t: Category, itemViewHolder: RecyclerView.ViewHolder, boolValue: Boolean) {
                        if (!boolValue) return
                        // Must be assigned before requestSecondLevel, which reads its id.
                        firstLevelCategory = t
                        this@CategoryFragment.requestSecondLevel()
                    }
                }
            )
        }

        override fun convert(holder: BaseViewHolder, item: Category) {
            // Binding on every convert re-applies checked state to recycled view holders.
            checkHelper.bind(item, holder, holder.itemView)
            holder.setText(R.id.mTvCategoryFirstLevelName, item.name)
        }

        /**
         * Adding the first element before super.setList means it already shows as checked when
         * rows bind. A null or empty list adds nothing.
         */
        override fun setList(list: Collection<Category>?) {
            list?.firstOrNull()?.also {
                checkHelper.add(it)
            }
            super.setList(list)
        }
    }

    /*
    * 二级 分类
    * */
    inner class SecondLevelAdapter(
        data: MutableList<Category>? = null,
        layoutResId: Int = R.layout.item_category_second_level,
        sectionHeadResId: Int = R.layout.item_category_second_level_head
    ) : BaseSectionQuickAdapter<Category, BaseViewHolder>(sectionHeadResId, layoutResId, data) {
        /**
         * Non-header rows show the name and image; the placeholder colour fills the icon until the
         * image loads.
         */
        override fun convert(holder: BaseViewHolder, item: Category) {
            holder.setText(R.id.mTvCategorySecondLevelName, item.name)
            imageLoader.with {
                url = item.image
                placeholder = R.color.placeholder
            }.into(holder.getView(R.id.mIvCategorySecondLevelIcon))
        }

        /**
         * Header rows show only the category name.
         */
        override fun convertHeader(helper: BaseViewHolder, item: Category) {
            helper.setText(R.id.mTvCategorySecondLevelHead, item.name)
        }
    }

    /**
     * Each factory stores one Type under TYPE, one factory per constant. Passing it through
     * arguments lets initData read it back when the fragment is recreated.
     */
    companion object {
        private const val TYPE = "type"
        /**
         * The online shopping mall group covers the base, search, quick and quick-search variants.
         */
        fun onlineShoppingMallNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.ONLINE_SHOPPING_MALL
                )
            }

        fun onlineShoppingMallSearchNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.ONLINE_SHOPPING_MALL_SEARCH
                )
            }

        fun onlineShoppingMallQuickNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.ONLINE_SHOPPING_MALL_QUICK
                )
            }

        fun onlineShoppingMallQuickSearchNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH
                )
            }

        /**
         * The Chinese medicine mall group follows the same four-variant pattern.
         */
        fun chineseMedicineMallNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.CHINESE_MEDICINE_MALL
                )
            }

        fun chineseMedicineMallSearchNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.CHINESE_MEDICINE_MALL_SEARCH
                )
            }


        fun chineseMedicineMallQuickNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.CHINESE_MEDICINE_MALL_QUICK
                )
            }

        fun chineseMedicineMallQuickSearchNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH
                )
            }

        /**
         * The preparation pharmacy group follows the same four-variant pattern.
         */
        fun preparationPharmacyNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.PREPARATION_PHARMACY
                )
            }

        fun preparationPharmacySearchNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.PREPARATION_PHARMACY_SEARCH
                )
            }

        fun preparationPharmacyQuickNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.PREPARATION_PHARMACY_QUICK
                )
            }

        /**
         * The last variant: its items are stamped with PREPARATION_PHARMACY_QUICK_SEARCH while it
         * loads PREPARATION_PHARMACY categories.
         */
        fun preparationPharmacyQuickSearchNewInstance(): CategoryFragment =
            CategoryFragment().apply {
                arguments = bundleOf(
                    TYPE to Type.PREPARATION_PHARMACY_QUICK_SEARCH
                )
            }
    }
}
