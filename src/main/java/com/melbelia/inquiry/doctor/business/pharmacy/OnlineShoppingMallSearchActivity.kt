/*
 * Hosts the regular online-mall variant of the drug mall list and sends the typed text to it as a
 * search request. A classification view is added to the title bar hidden. It appears, together
 * with mFlOnlineShoppingMallSearch, only after a Search event on key "9364" arrives tagged
 * ONLINE_SHOPPING_MALL_SEARCH; that event's object is then kept. The search button writes the
 * typed name and the drugs type into the kept object and posts it on key "9365". The
 * classification view opens the regular mall's category screen.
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

import kotlinx.android.synthetic.main.activity_online_shopping_mall_search.*
import kotlinx.coroutines.CoroutineScope

/**
 * 在线商城搜索
 */
class OnlineShoppingMallSearchActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {

        fun start() {
            ActivityUtils.startActivity(OnlineShoppingMallSearchActivity::class.java)
        }
    }

    /**
     * Held between the incoming event and later taps. Before any matching event it is a new empty
     * Search, so a search posts a request carrying only the name and type.
     */
    private var search = Search()

    private lateinit var mTvClassification: TextView

    override fun bindLayout(): Int = R.layout.activity_online_shopping_mall_search

    override fun bindTitle(): CharSequence = "在线商城"

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvClassification = generateClassificationTextView
        // Kept hidden until the "9364" event confirms this screen's type.
        mTvClassification.visibility = View.GONE
        mLlTitleRight.addView(mTvClassification)

        FragmentUtils.replace(
            supportFragmentManager,
            DrugMallFragment.onlineShoppingMallSearchNewInstance(),
            R.id.mFlOnlineShoppingMallSearchContainer
        )

        applyDebouchingClickListener(
            debouchingClick,
            mTvClassification,
            mTvOnlineShoppingMallSearch
        )
    }

    override fun initEventBus() {
        LiveEventBus
            .get("9364", Search::class.java)
            .observe(this, Observer { bus ->
                if (bus.drugMallFlagType == DrugMallFragment.Type.ONLINE_SHOPPING_MALL_SEARCH) {
                    search = bus
                    mTvClassification.visibility = View.VISIBLE
                    mFlOnlineShoppingMallSearch.visibility = View.VISIBLE
                }
            })
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvClassification -> {
                OnlineShoppingMallSearchCategoryActivity.start()
            }

            mTvOnlineShoppingMallSearch -> {
                // Each tap overwrites the name on the shared object before posting. The object is
                // not copied.
                search.name = mEtOnlineShoppingMallSearch.text.toString()
                search.drugsFlagType = DrugsFragment.Type.ONLINE_SHOPPING_MALL_SEARCH
                LiveEventBusHelper.postEvent("9365",search)
                KeyboardUtils.hideSoftInput(mEtOnlineShoppingMallSearch)
            }
        }
    }

    /**
     * Returns an empty block, so no background work is awaited.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
        }

}
