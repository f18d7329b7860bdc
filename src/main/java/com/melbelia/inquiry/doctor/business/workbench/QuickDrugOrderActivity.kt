/*
 * Shows three quick drug order pages under a tab layout and lets the user confirm one checked
 * order. Each event on the tag key keeps the checked order from the fragment whose aTag matches
 * and clears the checked items in the other fragments. The confirm view shows only while such an
 * order is held. Clicking confirm sends that order's id through transToPocket and waits for the
 * reply. It then posts the order on a second event key and closes the screen.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.QuickMedicineListApi
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.melbelia.inquiry.doctor.business.QuickDrugOrdersFragment
import com.melbelia.inquiry.doctor.util.ViewFactoryHelper
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_quick_drug_order.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class QuickDrugOrderActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        fun start() {
            ActivityUtils.startActivity(QuickDrugOrderActivity::class.java)
        }
    }

    private lateinit var mTvDetermine: TextView

    private var fragmentList: List<QuickDrugOrdersFragment> = listOf()

    override fun bindLayout(): Int = R.layout.activity_quick_drug_order

    override fun bindTitle(): CharSequence = "快捷方单"

    override fun initView(savedInstanceState: Bundle?) {
        // The confirm view is added to the title bar hidden; the event handler reveals it once a
        // checked order exists.
        mTvDetermine = ViewFactoryHelper.generateDetermineView(this).apply {
            visibility = View.GONE
        }
        mLlTitleRight.addView(mTvDetermine)

        fragmentList = listOf(
            QuickDrugOrdersFragment.onlineShoppingMallNewInstance(),
            QuickDrugOrdersFragment.chineseMedicineMallNewInstance(),
            QuickDrugOrdersFragment.preparationPharmacyNewInstance()
        )

        // lastIndex is 2 for three pages, so from any tab the other two stay alive and every
        // fragment's adapter stays readable by the event handler.
        mVpQuickDrugOrderContainer.offscreenPageLimit = fragmentList.lastIndex

        mVpQuickDrugOrderContainer.adapter =
            FragmentLazyPagerAdapter(supportFragmentManager, fragmentList)

        ViewPager1Delegate.install(mVpQuickDrugOrderContainer, mDtlQuickDrugOrder)

        applyDebouchingClickListener(debouchingClick, mTvDetermine)
    }

    /**
     * Holds the order checked in the fragment named by the latest event; it is null when that
     * fragment has nothing checked.
     */
    private var checkedQuickDrugOrder: QuickDrugOrder? = null

    override fun initEventBus() {
        // Keep the checked order of the fragment whose tag matches the event, clear the others
        LiveEventBus.get("9374", String::class.java).observe(this, Observer { tag ->
            for (item in fragmentList) {
                val adapter = item.listAdapter
                val singleCheckHelper = adapter.singleCheckHelper
                var checked: QuickDrugOrder?
                try {
                    // A failed read or cast counts as nothing checked, so the loop does not stop.
                    checked = singleCheckHelper.getChecked() as QuickDrugOrder?
                } catch (e: Exception) {
                    checked = null
                }
                if (item.aTag != tag) {
                    try {
                        // Errors while clearing another fragment's selection are swallowed so the
                        // remaining fragments are still processed.
                        singleCheckHelper.remove(checked)
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                } else {
                    checkedQuickDrugOrder = checked
                }
            }
            mTvDetermine.visibility = if (checkedQuickDrugOrder == null) View.GONE else View.VISIBLE
        })
    }

    private var job: Job? = null

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvDetermine -> {
                // Cancelling the previous request first keeps repeated taps from running two
                // transfers at once.
                job?.cancel()
                job = launch {
                    QuickMedicineListApi.transToPocket(checkedQuickDrugOrder?.id.orEmpty())
                        .await()
                    // Reached only after await returns normally; if the request throws, no event
                    // is posted and the screen stays open.
                    LiveEventBusHelper.postEvent("9369", checkedQuickDrugOrder)
                    finish()
                }
            }
        }
    }

    /**
     * Returns an empty block, so the base class has nothing to await.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
        }

    override fun initData(extras: Bundle?) {
    }
}
