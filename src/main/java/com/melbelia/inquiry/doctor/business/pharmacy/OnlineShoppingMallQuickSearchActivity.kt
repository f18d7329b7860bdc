/*
 * Hosts the quick-search variant of the drug mall list and turns the user's typed text into a
 * search request for it. The title bar gets an extra classification view that stays hidden until a
 * Search event on key "9364" arrives tagged with the quick-search type. That event's object is
 * kept, and both the classification view and the mFlOnlineShoppingMallQuickSearch layout are
 * revealed. Each tap on the search button fills that kept object with the typed name and the drugs
 * type, then posts it on key "9365". Tapping the classification view opens the matching category
 * screen.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.Search
import com.melbelia.inquiry.doctor.business.DrugsFragment
import com.melbelia.inquiry.doctor.util.generateClassificationTextView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.android.synthetic.main.activity_online_shopping_mall_quick_search.*
import kotlinx.coroutines.CoroutineScope

/**
 * 在线商城搜索
 */
class OnlineShoppingMallQuickSearchActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {

        fun start() {
            ActivityUtils.startActivity(OnlineShoppingMallQuickSearchActivity::class.java)
        }
    }

    /**
     * Starts as an empty Search. It is replaced by the object taken from the "9364" event, so
     * later searches post that same instance with only name and drugsFlagType overwritten.
     */
    private var search = Search()

    private lateinit var mTvClassification: TextView

    override fun bindLayout(): Int = R.layout.activity_online_shopping_mall_quick_search

    override fun bindTitle(): CharSequence = "在线商城"

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvClassification = generateClassificationTextView
        // Hidden at first, so the category screen cannot be opened before a matching "9364" event
        // has arrived.
        mTvClassification.visibility = View.GONE
        mLlTitleRight.addView(mTvClassification)

        // Puts the fragment in the layout's container, replacing whatever fragment was there.
        FragmentUtils.replace(
            supportFragmentManager,
            DrugMallFragment.onlineShoppingMallQuickSearchNewInstance(),
            R.id.mFlOnlineShoppingMallQuickSearchContainer
        )

        applyDebouchingClickListener(
            debouchingClick,
            mTvClassification,
            mTvOnlineShoppingMallQuickSearch
        )
    }

    override fun initEventBus() {
        // OnlineShoppingMallSearchActivity observes the same key. The type check makes this screen
        // react only to events tagged for quick search. Because the observer is bound to this
        // activity's lifecycle, events are delivered only while it is active.
        LiveEventBus
            .get("9364", Search::class.java)
            .observe(this, Observer { bus ->
                if (bus.drugMallFlagType == DrugMallFragment.Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH) {
                    search = bus
                    mTvClassification.visibility = View.VISIBLE
                    mFlOnlineShoppingMallQuickSearch.visibility = View.VISIBLE
                }
            })
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvClassification -> {
                OnlineShoppingMallQuickSearchCategoryActivity.start()
            }

            mTvOnlineShoppingMallQuickSearch -> {
                // The whole text is used as the name, even if it is empty. The posted object is
                // the one held in search and is changed in place, so listeners receive the same
                // instance on every tap.
                search.name = mEtOnlineShoppingMallQuickSearch.text.toString()
                search.drugsFlagType = DrugsFragment.Type.ONLINE_SHOPPING_MALL_QUICK_SEARCH
                LiveEventBusHelper.postEvent("9365",search)
                KeyboardUtils.hideSoftInput(mEtOnlineShoppingMallQuickSearch)
            }
        }
    }

    /**
     * Returns an empty block, so no background work runs for this screen.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
        }

}
