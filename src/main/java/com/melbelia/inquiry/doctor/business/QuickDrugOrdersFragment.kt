/*
 * Shows a paged list of quick drug orders fetched from QuickMedicineListApi, laid out vertically
 * with 20pt padding and 20pt transparent gaps between rows. The base list fragment drives loading
 * by running the suspend block from getAwaitBlock, which fetches one page and stamps each order's
 * itemType so QuickDrugOrdersAdapter picks its row layout. Concrete fragments are created through
 * the companion factories. The settings factories store the isPush flag in shared companion state
 * before the fragment exists, so the flag is already set when the first page loads.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.QuickMedicineListApi
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.view.recyclerview.SpacesItemDecoration

import kotlinx.coroutines.CoroutineScope

/**
 * 快捷订药
 */
abstract class QuickDrugOrdersFragment : CoroutineBaseListFragment<QuickDrugOrdersAdapter, QuickDrugOrder>(), OnItemClickListener, IQuickDrugOrders {

    override fun onResume() {
        super.onResume()
    }

    /**
     * Padding all four sides by pt2px(20f) with clipping turned off lets rows scroll under the
     * padded edge instead of being cut at it, while the first and last rows still rest 20pt in.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundResource(R.color._ffffff)
        val padding = pt2px(20f)
        mRvRefreshList.setPadding(padding, padding, padding, padding)
        mRvRefreshList.setClipToPadding(false)
    }

    override fun getAdapter(): QuickDrugOrdersAdapter
            = QuickDrugOrdersAdapter()

    override fun getLayoutManager(): RecyclerView.LayoutManager
            = LinearLayoutManager(context)

    /**
     * A transparent colour means the decoration adds 20pt of empty space between rows and draws no
     * visible divider.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration
        = SpacesItemDecoration(context).setParam(R.color._00000000, pt2px(20f))

    override fun initData(arguments: Bundle?) {
    }

    /**
     * Fetches page pageNumber of the list type given by getQuickMedicineListType and waits for the
     * deferred result. It then overwrites every item's itemType before handing the list back; an
     * empty page maps to an empty list.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<QuickDrugOrder>
        = {
            QuickMedicineListApi.getQuickMedicineList(getQuickMedicineListType, pageNumber).await().map {
                // Settings screens opened from a push always show the plain order item
                if (isPush) {
                    it.itemType = QuickDrugOrdersAdapter.ItemType.QUICK_DRUG_ORDER.intValue
                } else {
                    // Otherwise the concrete fragment's quickDrugOrdersAdapterItemType decides the
                    // row layout.
                    it.itemType = quickDrugOrdersAdapterItemType.intValue
                }
                it
            }
        }

    override fun onDebouchingClick(view: View) {
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }

    companion object {

        /**
         * One flag for the whole process, shared by every instance of every subclass. It holds the
         * value from the most recent settings factory call, and the non-settings factories leave
         * it unchanged.
         */
        private var isPush: Boolean = false

        fun onlineShoppingMallNewInstance(): QuickDrugOrderOnlineShoppingMallFragment {
            return QuickDrugOrderOnlineShoppingMallFragment()
        }

        fun onlineShoppingMallSettingsNewInstance(isPush: Boolean): QuickDrugOrderOnlineShoppingMallSettingsFragment {
            Companion.isPush = isPush
            return QuickDrugOrderOnlineShoppingMallSettingsFragment()
        }

        fun chineseMedicineMallNewInstance(): QuickDrugOrderChineseMedicineMallFragment {
            return QuickDrugOrderChineseMedicineMallFragment()
        }

        fun chineseMedicineMallSettingsNewInstance(isPush: Boolean): QuickDrugOrderChineseMedicineMallSettingsFragment {
            Companion.isPush = isPush
            return QuickDrugOrderChineseMedicineMallSettingsFragment()
        }

        fun preparationPharmacyNewInstance(): QuickDrugOrderPreparationPharmacyFragment {
            return QuickDrugOrderPreparationPharmacyFragment()
        }

        fun preparationPharmacySettingsNewInstance(isPush: Boolean): QuickDrugOrderPreparationPharmacySettingsFragment {
            Companion.isPush = isPush
            return QuickDrugOrderPreparationPharmacySettingsFragment()
        }
    }
}
