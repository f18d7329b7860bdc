/*
 * Shows one paged list of drugs. Its behaviour comes from a Type passed in through the arguments
 * by one of the companion factories. Type picks the layout manager, the spacing, the adapter item
 * type and the data source: a local list for inquiry orders, the goods list for the mall types, or
 * the clinic goods list for the preparation pharmacy types. Two bus events replace or patch the
 * shared Search filter and trigger a reload. After each load, that filter is posted back on the
 * bus, tagged with the Type's mall flag. Tapping a row opens the drug details, and tapping the add
 * button fetches SKUs and shows a spec popup.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.request.Search
import com.melbelia.inquiry.doctor.api.response.Category
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.business.pharmacy.DrugDetailsActivity
import com.melbelia.inquiry.doctor.business.pharmacy.DrugMallFragment
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.pt2px
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.drawable.DrawableCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The base list fragment is given the adapter, the layout manager, the decoration and the suspend
 * loader below; pageNumber, mRvRefreshList and againDoBusiness come from it.
 */
class DrugsFragment : CoroutineBaseListFragment<DrugsAdapter, Drug>() {
    /**
     * Stays INQUIRY_DETAILS when the arguments carry no usable TYPE, so a bare instance behaves
     * like the inquiry order list.
     */
    private var type: Type = Type.INQUIRY_DETAILS
    /**
     * Read only by the INQUIRY_DETAILS branch of the loader, which returns it as-is without a
     * request.
     */
    private var drugList = listOf<Drug>()
    private var bigType = ""
    /**
     * Shared filter. The bus events replace it or set its categoryId, and the loader writes
     * shopType, clinicsId and drugMallFlagType into it before posting the same object onward.
     */
    private var search = Search()
    /**
     * Kept as text from the arguments and converted with toLong only when a clinic list is loaded.
     */
    private var clinicsId = ""
    private var isPush = false
    /**
     * Holds the latest SKU fetch so that a new tap on the add button can cancel the one still
     * running.
     */
    private var specJob: Job? = null

    /**
     * Each value falls back to the field's current default when its key is absent. The safe cast
     * also keeps the default when TYPE holds something other than a Type, and getBoolean yields
     * false when IS_PUSH was never put.
     */
    override fun initData(arguments: Bundle?) {
        arguments?.let {
            type = (it.getSerializable(TYPE) as? Type) ?: type
            bigType = it.getString(BIG_TYPE) ?: bigType
            clinicsId = it.getString(CLINICS_ID) ?: clinicsId
            drugList = it.getParcelableArrayList(DRUG_LIST) ?: drugList
            isPush = it.getBoolean(IS_PUSH)
        }
    }

    /**
     * Only the two non-quick preparation pharmacy types get this padding, although all four
     * preparation types use the grid.
     */
    override fun initView(savedInstanceState: Bundle?) {
        when (type) {
            Type.PREPARATION_PHARMACY, Type.PREPARATION_PHARMACY_SEARCH -> {
                // setPadding takes raw pixels, unlike the pt2px sizes used for the divider.
                mRvRefreshList.setPadding(32, 28, 32, 28)
                // Turning clipping off lets items scroll through the padded area instead of being
                // cut at its edge.
                mRvRefreshList.clipToPadding = false
            }
            else -> {}
        }
    }

    /**
     * Both observers are tied to this fragment's lifecycle. They act only when the event's
     * drugsFlagType equals this instance's Type, so a plain and a quick fragment of the same mall
     * ignore each other's events.
     */
    override fun initEventBus() {
        LiveEventBus.get("9365", Search::class.java).observe(this, Observer { search ->
            if (search.drugsFlagType == type) {
                // The whole incoming Search replaces the current one, dropping any categoryId set
                // earlier by the category event.
                this.search = search
                againDoBusiness()
            }
        })
        LiveEventBus.get("9366", Category::class.java).observe(this, Observer { category ->
            if (category.drugsFlagType == type) {
                // Only the category is patched here; the rest of the current filter is kept for
                // the reload.
                this.search.categoryId = category.id
                againDoBusiness()
            }
        })
    }

    override fun getAdapter(): DrugsAdapter = DrugsAdapter().apply {
        // Inside run the clicked Drug is the innermost receiver, so id and any same-named Drug
        // members resolve against it before the fragment's fields.
        setOnItemClickListener { _, _, position ->
            data[position].run {
                DrugDetailsActivity.start(id, bigType, isPush)
            }
        }
        setOnItemChildClickListener { _, view, position ->
            data[position].run {
                when (view.id) {
                    R.id.mTvDrugMallAdd -> {
                        // The context is taken before launching, so the popup uses the root view's
                        // context even though it is shown after the suspension.
                        val context = rootView.context
                        // The lambda shows the spec popup for the SKU result, passing this
                        // fragment along with the fetched Drug.
                        val spec: (Drug) -> Unit = { drugDetailsBean ->
                            PopupViewHelper.show(
                                context,
                                DrugSpecPopupView(
                                    context,
                                    this@DrugsFragment,
                                    drugDetailsBean
                                )
                            )
                        }
                        // Cancelling first means rapid taps on several items end with only the
                        // last fetch able to open a popup.
                        specJob?.cancel()
                        specJob = launch {
                            // The SKU is requested with the id of the tapped Drug, and the popup
                            // appears only after the await returns.
                            spec(GoodsApi.getGoodsSku(id).await())
                        }
                    }
                }
            }
        }
    }

    /**
     * The four preparation pharmacy types, quick and search variants included, use a two-column
     * grid; every other type uses a vertical list.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager = when (type) {
        Type.PREPARATION_PHARMACY, Type.PREPARATION_PHARMACY_SEARCH,
        Type.PREPARATION_PHARMACY_QUICK, Type.PREPARATION_PHARMACY_QUICK_SEARCH -> {
            GridLayoutManager(context, 2)
        }
        else -> {
            LinearLayoutManager(context)
        }

    }

    /**
     * Uses the same four types as the grid, so only grid lists get the space divider; null leaves
     * every other list without decoration.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration? = when (type) {
        Type.PREPARATION_PHARMACY, Type.PREPARATION_PHARMACY_SEARCH,
        Type.PREPARATION_PHARMACY_QUICK, Type.PREPARATION_PHARMACY_QUICK_SEARCH -> {
            // The divider is empty space whose size comes from a drawable of 18 by 30 pt,
            // converted with pt2px.
            DividerDecoration.builder(mRvRefreshList.context)
                .asSpace().drawable(
                    DrawableCreator.Builder().setSizeWidth(pt2px(18f))
                        .setSizeHeight(pt2px(30f)).build()
                )
                .build()
        }
        else -> {
            null
        }
    }

    /**
     * Called by the base list for each page. The result is the page's drugs, and the filter is
     * posted on the bus after the list is obtained.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Drug> = {
        if (type == Type.INQUIRY_DETAILS) {
            // For INQUIRY_DETAILS the flag is null, so listeners receive the filter with no mall
            // type attached.
            search.drugMallFlagType = type.getDrugMallFlagType()
            LiveEventBusHelper.postEvent("9364", search)
            drugList
        } else {
            when (type) {
                Type.ONLINE_SHOPPING_MALL, Type.ONLINE_SHOPPING_MALL_SEARCH,
                Type.CHINESE_MEDICINE_MALL, Type.CHINESE_MEDICINE_MALL_SEARCH,
                Type.ONLINE_SHOPPING_MALL_QUICK, Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH,
                Type.CHINESE_MEDICINE_MALL_QUICK, Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH -> {
                    // Every mall type listed here returns a non-null shop type, so shopType is
                    // always set on this branch; the let only guards the nullable signature.
                    type.getShopType()?.let {
                        search.shopType = it.intValue
                    }
                    GoodsApi.getGoodsList(search, pageNumber).await()
                }
                else -> {
                    Log.e("clinicsId", "$clinicsId" + "dd")
                    // Every type not matched above is a preparation pharmacy type, and those
                    // factories are the only ones that put CLINICS_ID.
                    search.clinicsId = clinicsId.toLong()
                    GoodsApi.getClinicsGoodsList(search, pageNumber).await()
                }
            }.map {
                it.itemType = type.getDrugsAdapterItemType().intValue
                it
            }.also {
                // Runs after the list has arrived, so the filter is posted with the shopType or
                // clinicsId that was just used for the request.
                search.drugMallFlagType = type.getDrugMallFlagType()
                LiveEventBusHelper.postEvent("9364", search)
            }
        }

    }

    override fun againLoadingMethod(): LoadingMethod = LoadingMethod.AUTO_PULL_DOWN


    /**
     * Bundle keys and BIG_TYPE values. Each factory stores a Type and, except for the inquiry one,
     * a BIG_TYPE string that is later handed to the details screen.
     */
    companion object {
        private const val TYPE = "type"
        private const val BIG_TYPE = "bigType"
        private const val CLINICS_ID = "clinicsId"
        private const val IS_PUSH = "isPush"

        //问诊订单创建页
        private const val DRUG_LIST = "drugList"

        //商城/药房
        private const val OnlineShoppingMall = "onlineShoppingMall"

        //快捷购药商城
        private const val OnlineShoppingMallQuick = "onlineShoppingMallQuick"

        //制备药房
        private const val PreparationPharmacyQuick = "preparationPharmacyQuick"

        //快捷购药 中成药商城
        private const val ChineseMedicineMallQuick = "chineseMedicineMallQuick"

        /**
         * 问诊订单-创建时使用
         * @param drugList List<Drug>
         * @return DrugsFragment
         */
        fun inquiryDetailsNewInstance(drugList: List<Drug>): DrugsFragment {
            // The list is copied into an ArrayList because putParcelableArrayList accepts only
            // that type.
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.INQUIRY_DETAILS)
                    putParcelableArrayList(DRUG_LIST, ArrayList(drugList))
                }
            }
        }

        //在线商城 start
        fun onlineShoppingMallNewInstance(isPush: Boolean = false): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    // Only the plain mall and pharmacy factories accept isPush; every other
                    // factory leaves it false through getBoolean's default.
                    putBoolean(IS_PUSH, isPush)
                    putSerializable(TYPE, Type.ONLINE_SHOPPING_MALL)
                    putString(BIG_TYPE, OnlineShoppingMall)
                }
            }
        }

        fun onlineShoppingMallSearchNewInstance(): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.ONLINE_SHOPPING_MALL_SEARCH)
                    putString(BIG_TYPE, OnlineShoppingMall)
                }
            }
        }

        //在线商城 end
        fun onlineShoppingMallQuickNewInstance(): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.ONLINE_SHOPPING_MALL_QUICK)
                    putString(BIG_TYPE, OnlineShoppingMallQuick)
                }
            }
        }

        fun onlineShoppingMallQuickSearchNewInstance(): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH)
                    putString(BIG_TYPE, OnlineShoppingMallQuick)
                }
            }
        }

        //中成药商城 start
        fun chineseMedicineMallNewInstance(isPush: Boolean = false): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_PUSH, isPush)
                    putSerializable(TYPE, Type.CHINESE_MEDICINE_MALL)
                    // The Chinese medicine mall factories put the same BIG_TYPE value as the
                    // online mall; only their quick variants use ChineseMedicineMallQuick.
                    putString(BIG_TYPE, OnlineShoppingMall)
                }
            }
        }

        fun chineseMedicineMallSearchNewInstance(): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.CHINESE_MEDICINE_MALL_SEARCH)
                    putString(BIG_TYPE, OnlineShoppingMall)
                }
            }
        }

        fun chineseMedicineMallQuickNewInstance(): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.CHINESE_MEDICINE_MALL_QUICK)
                    putString(BIG_TYPE, ChineseMedicineMallQuick)
                }
            }
        }

        fun chineseMedicineMallQuickSearchNewInstance(): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH)
                    putString(BIG_TYPE, ChineseMedicineMallQuick)
                }
            }
        }

        //中成药商城 end
        //制备药房 start
        fun preparationPharmacyNewInstance(clinicsId: String, isPush: Boolean = false): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_PUSH, isPush)
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY)
                    putString(BIG_TYPE, OnlineShoppingMall)
                    // The clinic id passed here is what the loader converts to Long for the clinic
                    // goods request.
                    putString(CLINICS_ID, clinicsId)
                }
            }
        }

        fun preparationPharmacySearchNewInstance(clinicsId: String): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY_SEARCH)
                    putString(BIG_TYPE, OnlineShoppingMall)
                    putString(CLINICS_ID, clinicsId)
                }
            }
        }
        //制备药房 end

        //快捷购药 制备药房 start
        fun preparationPharmacyQuickNewInstance(clinicsId: String): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY_QUICK)
                    putString(BIG_TYPE, PreparationPharmacyQuick)
                    putString(CLINICS_ID, clinicsId)
                }
            }
        }

        fun preparationPharmacyQuickSearchNewInstance(clinicsId: String): DrugsFragment {
            return DrugsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY_QUICK_SEARCH)
                    putString(BIG_TYPE, PreparationPharmacyQuick)
                    putString(CLINICS_ID, clinicsId)
                }
            }
        }
        //快捷购药 制备药房 end

    }

    /**
     * Plain and quick variants share an intValue and an adapter item type, but each constant
     * returns its own mall flag type, which is how events and posts stay separate per fragment.
     */
    enum class Type(val intValue: Int) {
        //问诊订单-创建  问诊订单-详情
        INQUIRY_DETAILS(9392) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.INQUIRY_DETAILS
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type? {
                return null
            }

            override fun getShopType(): Search.ShopType? {
                return null
            }
        },
        //在线商城
        ONLINE_SHOPPING_MALL(9393) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.ONLINE_SHOPPING_MALL
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.ONLINE_SHOPPING_MALL
            }

            override fun getShopType(): Search.ShopType {
                return Search.ShopType.ONLINE_SHOPPING_MALL
            }
        },
        //在线商城-搜索
        ONLINE_SHOPPING_MALL_SEARCH(9394) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.ONLINE_SHOPPING_MALL_SEARCH
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.ONLINE_SHOPPING_MALL_SEARCH
            }

            override fun getShopType(): Search.ShopType {
                return Search.ShopType.ONLINE_SHOPPING_MALL
            }
        },
        //快捷购药 在线商城
        ONLINE_SHOPPING_MALL_QUICK(9393) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.ONLINE_SHOPPING_MALL
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.ONLINE_SHOPPING_MALL_QUICK
            }

            override fun getShopType(): Search.ShopType {
                return Search.ShopType.ONLINE_SHOPPING_MALL
            }
        },
        //快捷购药 在线商城-搜索
        ONLINE_SHOPPING_MALL_QUICK_SEARCH(9394) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.ONLINE_SHOPPING_MALL_SEARCH
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH
            }

            override fun getShopType(): Search.ShopType {
                return Search.ShopType.ONLINE_SHOPPING_MALL
            }
        },
        //中成药商城
        CHINESE_MEDICINE_MALL(9395) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.CHINESE_MEDICINE_MALL
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.CHINESE_MEDICINE_MALL
            }

            override fun getShopType(): Search.ShopType {
                return Search.ShopType.CHINESE_MEDICINE_MALL
            }
        },
        //中成药商城-搜索
        CHINESE_MEDICINE_MALL_SEARCH(9396) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.CHINESE_MEDICINE_MALL_SEARCH
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.CHINESE_MEDICINE_MALL_SEARCH
            }

            override fun getShopType(): Search.ShopType {
                return Search.ShopType.CHINESE_MEDICINE_MALL
            }
        },
        //快捷购药 中成药商城
        CHINESE_MEDICINE_MALL_QUICK(9395) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.CHINESE_MEDICINE_MALL
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.CHINESE_MEDICINE_MALL_QUICK
            }

            override fun getShopType(): Search.ShopType {
                return Search.ShopType.CHINESE_MEDICINE_MALL
            }
        },
        //快捷购药 中成药商城-搜索
        CHINESE_MEDICINE_MALL_QUICK_SEARCH(9396) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.CHINESE_MEDICINE_MALL_SEARCH
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH
            }

            override fun getShopType(): Search.ShopType {
                return Search.ShopType.CHINESE_MEDICINE_MALL
            }
        },
        //制备药房
        PREPARATION_PHARMACY(9397) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.PREPARATION_PHARMACY
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.PREPARATION_PHARMACY
            }

            override fun getShopType(): Search.ShopType? {
                return null
            }
        },
        //制备药房-搜索
        PREPARATION_PHARMACY_SEARCH(9398) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.PREPARATION_PHARMACY_SEARCH
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.PREPARATION_PHARMACY_SEARCH
            }

            override fun getShopType(): Search.ShopType? {
                return null
            }
        },
        //快捷购药 制备药房
        PREPARATION_PHARMACY_QUICK(9397) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.PREPARATION_PHARMACY
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.PREPARATION_PHARMACY_QUICK
            }

            override fun getShopType(): Search.ShopType? {
                return null
            }
        },
        //快捷购药 制备药房-搜索
        PREPARATION_PHARMACY_QUICK_SEARCH(9398) {
            override fun getDrugsAdapterItemType(): DrugsAdapter.ItemType {
                return DrugsAdapter.ItemType.PREPARATION_PHARMACY_SEARCH
            }

            override fun getDrugMallFlagType(): DrugMallFragment.Type {
                return DrugMallFragment.Type.PREPARATION_PHARMACY_QUICK_SEARCH
            }

            override fun getShopType(): Search.ShopType? {
                return null
            }
        }
        /**
         * The semicolon ends the constant list so that the abstract members can follow.
         */
        ;

        /**
         * Being abstract, these force every constant to supply all three mappings, so a new Type
         * cannot compile without them.
         */
        abstract fun getDrugsAdapterItemType(): DrugsAdapter.ItemType
        abstract fun getDrugMallFlagType(): DrugMallFragment.Type?
        abstract fun getShopType(): Search.ShopType?
    }

    override fun onDebouchingClick(view: View) {
    }
}
