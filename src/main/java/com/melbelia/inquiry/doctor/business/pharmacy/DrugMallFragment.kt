/*
 * Hosts a drug list together with a sort-and-filter bar, and picks which list to show from the
 * Type that a companion factory puts in its arguments. initData reads type, clinicsId and isPush
 * from the Bundle. initView then swaps the matching DrugsFragment into the container and routes
 * the bar's views to onDebouchingClick. Taps on comprehensive sorting, sales, price or filter edit
 * the shared search object and post it on channel "9365". Search objects arriving on channel
 * "9364" whose drugMallFlagType equals this fragment's type replace search and relabel the sales
 * and price headings.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.Search
import com.melbelia.inquiry.doctor.business.DrugsFragment
import com.melbelia.inquiry.doctor.view.ppw.AscDescPopupView
import com.melbelia.inquiry.doctor.view.ppw.FilterPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLView
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

class DrugMallFragment : CoroutineBaseFragment<Unit>() {
    /**
     * The block is empty, so this fragment supplies no suspend work of its own; its content comes
     * from the child list and the event bus.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    /**
     * Each constant carries an int code and maps to the DrugsFragment.Type of the same name, which
     * picks the child list shown and tags outgoing search requests.
     */
    enum class Type(val intValue: Int) {
        ONLINE_SHOPPING_MALL(6119){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.ONLINE_SHOPPING_MALL
        },
        ONLINE_SHOPPING_MALL_SEARCH(6120){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.ONLINE_SHOPPING_MALL_SEARCH
        },
        CHINESE_MEDICINE_MALL(6121){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.CHINESE_MEDICINE_MALL
        },
        CHINESE_MEDICINE_MALL_SEARCH(6122){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.CHINESE_MEDICINE_MALL_SEARCH
        },
        PREPARATION_PHARMACY(6123){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.PREPARATION_PHARMACY
        },
        PREPARATION_PHARMACY_SEARCH(6124){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.PREPARATION_PHARMACY_SEARCH
        },
        ONLINE_SHOPPING_MALL_QUICK(6125){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.ONLINE_SHOPPING_MALL_QUICK
        },
        ONLINE_SHOPPING_MALL_QUICK_SEARCH(6126){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH
        },
        CHINESE_MEDICINE_MALL_QUICK(6121){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.CHINESE_MEDICINE_MALL_QUICK
        },
        CHINESE_MEDICINE_MALL_QUICK_SEARCH(6122){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH
        },
        PREPARATION_PHARMACY_QUICK(6123){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.PREPARATION_PHARMACY_QUICK
        },
        PREPARATION_PHARMACY_QUICK_SEARCH(6124){
            override val drugsFlagType: DrugsFragment.Type
                get() = DrugsFragment.Type.PREPARATION_PHARMACY_QUICK_SEARCH
        };

       /**
        * Every constant overrides this getter, and each of the four tap branches in
        * onDebouchingClick copies it into search.drugsFlagType right before posting on channel
        * "9365".
        */
       abstract val drugsFlagType : DrugsFragment.Type
    }

    companion object {
        /**
         * These Bundle keys are shared by the factories below and by initData, so both sides must
         * keep using the same constants.
         */
        private const val TYPE = "type"
        private const val CLINICS_ID = "clinicsId"
        private const val IS_PUSH = "isPush"

        /**
         * Only the three base factories (online mall, Chinese medicine mall and preparation
         * pharmacy) take isPush. The others leave the key out, so Bundle.getBoolean in initData
         * reads false for them.
         */
        fun onlineShoppingMallNewInstance(isPush: Boolean = false) =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_PUSH, isPush)
                    putSerializable(TYPE, Type.ONLINE_SHOPPING_MALL)
                }
            }

        fun onlineShoppingMallSearchNewInstance() =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.ONLINE_SHOPPING_MALL_SEARCH)
                }
            }

        fun onlineShoppingMallQuickNewInstance() =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.ONLINE_SHOPPING_MALL_QUICK)
                }
            }

        fun onlineShoppingMallQuickSearchNewInstance() =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH)
                }
            }

        fun chineseMedicineMallNewInstance(isPush: Boolean = false) =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_PUSH, isPush)
                    putSerializable(TYPE, Type.CHINESE_MEDICINE_MALL)
                }
            }

        fun chineseMedicineMallSearchNewInstance() =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.CHINESE_MEDICINE_MALL_SEARCH)
                }
            }

        fun chineseMedicineMallQuickNewInstance() =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.CHINESE_MEDICINE_MALL_QUICK)
                }
            }

        fun chineseMedicineMallQuickSearchNewInstance() =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH)
                }
            }

        /**
         * The preparation-pharmacy factories are the only ones that store clinicsId. For every
         * other type clinicsId stays at its empty default, and initView passes it on only for the
         * four preparation-pharmacy types.
         */
        fun preparationPharmacyNewInstance(clinicsId: String, isPush: Boolean = false) =
            DrugMallFragment().apply {
                // Logs fixed text through Timber at error level each time this factory runs;
                // unlike the quick variant below, it does not include clinicsId.
                Timber.e("百宝箱->入驻机构")
                arguments = Bundle().apply {
                    putBoolean(IS_PUSH, isPush)
                    putString(CLINICS_ID, clinicsId)
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY)
                }
            }

        fun preparationPharmacySearchNewInstance(clinicsId: String) =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putString(CLINICS_ID, clinicsId)
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY_SEARCH)
                }
            }

        fun preparationPharmacyQuickNewInstance(clinicsId: String) =
            DrugMallFragment().apply {
                // Logs the clinicsId passed in, through the %s placeholder.
                Timber.e("快捷订单-入驻机构%s", clinicsId)
                arguments = Bundle().apply {
                    putString(CLINICS_ID, clinicsId)
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY_QUICK)
                }
            }

        fun preparationPharmacyQuickSearchNewInstance(clinicsId: String) =
            DrugMallFragment().apply {
                arguments = Bundle().apply {
                    putString(CLINICS_ID, clinicsId)
                    putSerializable(TYPE, Type.PREPARATION_PHARMACY_QUICK_SEARCH)
                }
            }
    }

    /**
     * These are the defaults used when an argument is missing; with no type argument the fragment
     * behaves as ONLINE_SHOPPING_MALL.
     */
    private var type = Type.ONLINE_SHOPPING_MALL
    /**
     * This single request object is mutated and posted by every tap. An event taken on "9364"
     * replaces it, so later taps build on the received values such as minPrice and maxPrice.
     */
    private var search = Search()
    private var clinicsId: String = ""
    private var isPush: Boolean = false

    /**
     * Each field keeps its default when arguments is null or its key is absent. A value under TYPE
     * that is not a Type is dropped by the safe cast rather than throwing.
     */
    override fun initData(arguments: Bundle?) {
        arguments?.apply {
            (getSerializable(TYPE) as? Type)?.let {
                type = it
            }
            getString(CLINICS_ID)?.let {
                clinicsId = it
            }
            isPush = getBoolean(IS_PUSH)
        }
    }

    /**
     * This needs type, clinicsId and isPush to be set by initData first, because the child
     * fragment chosen here depends on all three.
     */
    override fun initView(savedInstanceState: Bundle?) {

        // The when is used as an expression over all twelve Type constants, so adding a constant
        // stops compilation until a branch is added. The chosen DrugsFragment goes into
        // mFlDrugMallContainer through childFragmentManager. For example,
        // PREPARATION_PHARMACY_QUICK yields preparationPharmacyQuickNewInstance(clinicsId), and
        // isPush is not passed.
        FragmentUtils.replace(childFragmentManager, when (type) {
            Type.ONLINE_SHOPPING_MALL -> DrugsFragment.onlineShoppingMallNewInstance(isPush)
            Type.ONLINE_SHOPPING_MALL_SEARCH -> DrugsFragment.onlineShoppingMallSearchNewInstance()
            Type.CHINESE_MEDICINE_MALL -> DrugsFragment.chineseMedicineMallNewInstance(isPush)
            Type.CHINESE_MEDICINE_MALL_SEARCH -> DrugsFragment.chineseMedicineMallSearchNewInstance()
            Type.ONLINE_SHOPPING_MALL_QUICK ->DrugsFragment.onlineShoppingMallQuickNewInstance()
            Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH -> DrugsFragment.onlineShoppingMallQuickSearchNewInstance()
            Type.CHINESE_MEDICINE_MALL_QUICK -> DrugsFragment.chineseMedicineMallQuickNewInstance()
            Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH -> DrugsFragment.chineseMedicineMallQuickSearchNewInstance()
            Type.PREPARATION_PHARMACY -> DrugsFragment.preparationPharmacyNewInstance(clinicsId,isPush)
            Type.PREPARATION_PHARMACY_SEARCH -> DrugsFragment.preparationPharmacySearchNewInstance(clinicsId)
            Type.PREPARATION_PHARMACY_QUICK ->DrugsFragment.preparationPharmacyQuickNewInstance(clinicsId)
            Type.PREPARATION_PHARMACY_QUICK_SEARCH -> DrugsFragment.preparationPharmacyQuickSearchNewInstance(clinicsId)
        }, R.id.mFlDrugMallContainer)

        // The inner listener is only created, never attached.
        requireView().findViewById<LinearLayout>(R.id.mLlDrugMallSales).setOnClickListener {
            View.OnClickListener {
                LiveEventBusHelper.postEvent(
                    "8888",
                    null
                )
                PopupViewHelper.show(
                    rootView.context,
                    salesAscDescPopupView,
                    requireView().findViewById<LinearLayout>(R.id.mLlDrugMallSales)
                )
            }
        }
        requireView().findViewById<BLView>(R.id.mViewDrugMallSales).setOnClickListener {
            View.OnClickListener {
                LiveEventBusHelper.postEvent(
                    "8888",
                    null
                )
                PopupViewHelper.show(
                    rootView.context,
                    salesAscDescPopupView,
                    requireView().findViewById<LinearLayout>(R.id.mLlDrugMallSales)
                )
            }
        }

        // Sends taps on the seven bar views to onDebouchingClick through debouchingClick. Each row
        // and its matching BLView share one branch there, so either one opens the same popup.
        applyDebouchingClickListener(
            debouchingClick,
            requireView().findViewById<LinearLayout>(R.id.mLlDrugMallComprehensiveSorting),
            requireView().findViewById<LinearLayout>(R.id.mLlDrugMallSales),
            requireView().findViewById<BLView>(R.id.mViewDrugMallSales),
            requireView().findViewById<LinearLayout>(R.id.mLlDrugMallPrice),
            requireView().findViewById<BLView>(R.id.mViewDrugMallPrice),
            requireView().findViewById<LinearLayout>(R.id.mLlDrugMallFilter),
            requireView().findViewById<BLView>(R.id.mViewDrugMallFilter)
        )
    }

    /**
     * Observes Search objects on "9364" with this fragment as the lifecycle owner.
     */
    override fun initEventBus() {
        LiveEventBus.get("9364", Search::class.java)
            .observe(this, Observer {
                // Other DrugMallFragment instances of different types can observe the same
                // channel. Only events tagged with this fragment's type are taken; the rest leave
                // search and the labels untouched.
                if (it.drugMallFlagType != type) return@Observer
                // The received object replaces search by reference, so later taps mutate that same
                // instance before posting it.
                search = it
                // If find returns null for an unknown sortType code, the label update is skipped,
                // although search has already been replaced above.
                Search.SortType.find(it.sortType)?.apply {
                    // The result is used without a null check, so its salesTextValue and
                    // priceTextValue are read directly in the branches below.
                    val orderType = Search.OrderType.find(it.orderType)

                    when (this) {
                        // Comprehensive sorting puts both headings back to their default labels.
                        // It also resets any popups already built; isInitialized guards the
                        // lateinit fields, which exist only after the first tap on sales or price.
                        Search.SortType.COMPREHENSIVE_SORTING -> {
                            requireView().findViewById<TextView>(R.id.mTvDrugMallSales).text = "销量"
                            requireView().findViewById<TextView>(R.id.mTvDrugMallPrice).text = "价格"
                            if (this@DrugMallFragment::salesAscDescPopupView.isInitialized) {
                                salesAscDescPopupView.reset()
                            }
                            if (this@DrugMallFragment::priceAscDescPopupView.isInitialized) {
                                priceAscDescPopupView.reset()
                            }
                        }
                        // Only the active sort column shows an order label. A SALES event, for
                        // example, shows orderType.salesTextValue on mTvDrugMallSales and puts the
                        // default price label back on mTvDrugMallPrice.
                        Search.SortType.SALES -> {
                            requireView().findViewById<TextView>(R.id.mTvDrugMallSales).text =
                                orderType.salesTextValue
                            requireView().findViewById<TextView>(R.id.mTvDrugMallPrice).text = "价格"
                        }
                        Search.SortType.PRICE -> {
                            requireView().findViewById<TextView>(R.id.mTvDrugMallSales).text = "销量"
                            requireView().findViewById<TextView>(R.id.mTvDrugMallPrice).text =
                                orderType.priceTextValue
                        }
                        else -> {

                        }
                    }
                }
            })
    }

    /**
     * Each branch compares the tapped view with a freshly looked-up bar view by equality. The
     * comprehensive branch posts at once, while the others build a popup whose callback does the
     * posting.
     */
    override fun onDebouchingClick(view: View) {
        when (view) {
            requireView().findViewById<LinearLayout>(R.id.mLlDrugMallComprehensiveSorting) -> {
                // Orders with code 0 and opens no popup; minPrice and maxPrice keep whatever
                // search already held.
                search.sortType = Search.SortType.COMPREHENSIVE_SORTING.intValue
                search.orderType = 0
                search.drugsFlagType = type.drugsFlagType
                LiveEventBusHelper.postEvent(
                    "9365",
                    search
                )
            }
            requireView().findViewById<LinearLayout>(R.id.mLlDrugMallSales),
            requireView().findViewById<BLView>(R.id.mViewDrugMallSales) -> {
                // A new popup is built on every tap and replaces the earlier one in the lateinit
                // field, and that newest instance is the one the observer resets. Its callback
                // receives the chosen order and posts search with SALES as sortType and the
                // order's intValue as orderType.
                salesAscDescPopupView = AscDescPopupView(
                    rootView.context,
                    AscDescPopupView.Type.SALES,
                    {
                        search.sortType = Search.SortType.SALES.intValue
                        search.orderType = it.intValue
                        search.drugsFlagType = type.drugsFlagType
                        LiveEventBusHelper.postEvent(
                            "9365",
                            search
                        )
                    })
                // The popup is anchored on the sales row whether the row or its BLView was tapped.
                PopupViewHelper.show(
                    view.context,
                    salesAscDescPopupView,
                    requireView().findViewById<LinearLayout>(R.id.mLlDrugMallSales)
                )
            }
            requireView().findViewById<LinearLayout>(R.id.mLlDrugMallPrice),
            requireView().findViewById<BLView>(R.id.mViewDrugMallPrice) -> {
                // Follows the same pattern as sales. Because sortType is a single field, choosing
                // a price order replaces any sales ordering, so search holds only one sort column
                // at a time.
                priceAscDescPopupView = AscDescPopupView(
                    rootView.context,
                    AscDescPopupView.Type.PRICE,
                    {
                        search.sortType = Search.SortType.PRICE.intValue
                        search.orderType = it.intValue
                        search.drugsFlagType = type.drugsFlagType
                        LiveEventBusHelper.postEvent(
                            "9365",
                            search
                        )
                    })
                PopupViewHelper.show(
                    view.context,
                    priceAscDescPopupView,
                    requireView().findViewById<LinearLayout>(R.id.mLlDrugMallPrice)
                )
            }
            requireView().findViewById<LinearLayout>(R.id.mLlDrugMallFilter),
            requireView().findViewById<BLView>(R.id.mViewDrugMallFilter) -> {
                // The filter callback sets only the price range and keeps the current sortType and
                // orderType, so the range is applied on top of whichever ordering is active.
                filterPopupView = FilterPopupView(rootView.context,
                    { minPrice, maxPrice ->
                        search.minPrice = minPrice
                        search.maxPrice = maxPrice
                        search.drugsFlagType = type.drugsFlagType
                        LiveEventBusHelper.postEvent(
                            "9365",
                            search
                        )
                    })
                // Passes the current minPrice and maxPrice, so the popup opens with the range last
                // chosen or last received on "9364".
                PopupViewHelper.showPriceArea(
                    view.context,
                    filterPopupView,
                    requireView().findViewById<LinearLayout>(R.id.mLlDrugMallFilter),
                    search.minPrice,
                    search.maxPrice
                )
            }

        }
    }

    /**
     * The layout must contain mFlDrugMallContainer and every bar view that this class looks up by
     * id.
     */
    override fun bindLayout(): Int {
        return R.layout.fragment_drug_mall
    }

    /**
     * These popups are created only in onDebouchingClick. The two sort popups are checked with
     * isInitialized in the observer, while filterPopupView is read only right after it is
     * assigned.
     */
    private lateinit var filterPopupView: FilterPopupView
    private lateinit var priceAscDescPopupView: AscDescPopupView
    private lateinit var salesAscDescPopupView: AscDescPopupView

}
