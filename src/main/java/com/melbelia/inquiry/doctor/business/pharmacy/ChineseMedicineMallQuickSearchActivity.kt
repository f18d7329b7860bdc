/*
 * Runs a search screen. It adds a classification text view, hidden at first, to the title bar and
 * puts a quick-search mall fragment in the container. It works with other screens over
 * LiveEventBus. A Search arriving on one key and tagged with this mall type is stored and reveals
 * the hidden views. Pressing search writes the typed text into that stored Search, tags it and
 * posts it on a second key. The classification view opens the quick-search category screen.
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

import kotlinx.android.synthetic.main.activity_chinese_medicine_mall_quick_search.*
import kotlinx.coroutines.CoroutineScope

class ChineseMedicineMallQuickSearchActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Starts as a fresh Search and is replaced by each matching Search from the bus. A query
     * posted before any event therefore carries only the name and flag type set in the click
     * handler.
     */
    private var search = Search()
    /**
     * lateinit, so any access before initView assigns it throws.
     */
    private lateinit var mTvClassification: TextView

    override fun bindTitle(): CharSequence {
        return "药膳房"
    }

    override fun bindLayout(): Int {
        return R.layout.activity_chinese_medicine_mall_quick_search
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvClassification = generateClassificationTextView
        // Stays hidden until a Search tagged for this mall type arrives from the bus.
        mTvClassification.visibility = View.GONE
        mLlTitleRight.addView(mTvClassification)

        FragmentUtils.replace(
            supportFragmentManager,
            DrugMallFragment.chineseMedicineMallQuickSearchNewInstance(),
            R.id.mFlChineseMedicineMallQuickSearchContainer
        )

        // Both views send their clicks to onDebouchingClick.
        applyDebouchingClickListener(
            debouchingClick,
            mTvClassification,
            findViewById(R.id.mTvChineseMedicineMallQuickSearch)
        )
    }

    override fun initEventBus() {
        // The observer is tied to this activity's lifecycle. Searches for other mall types are
        // ignored. A match replaces the stored Search as a whole, so the next posted search reuses
        // all of its fields.
        LiveEventBus.get("9364", Search::class.java).observe(this, Observer {
            if (DrugMallFragment.Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH == it.drugMallFlagType) {
                search = it
                mTvClassification.visibility = View.VISIBLE
                mFlChineseMedicineMallQuickSearch.visibility = View.VISIBLE
            }
        })
    }

    override fun initData(extras: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvClassification -> ChineseMedicineMallQuickSearchCategoryActivity.start()
            mTvChineseMedicineMallQuickSearch -> {
                // The stored Search is changed in place, so values from the last bus event go out
                // along with the typed name. An empty field posts an empty name.
                search.name = mEtChineseMedicineMallQuickSearch.text.toString()
                search.drugsFlagType = DrugsFragment.Type.CHINESE_MEDICINE_MALL_QUICK_SEARCH
                LiveEventBusHelper.postEvent("9365", search)
                // Closes the keyboard after posting so the results are not covered.
                KeyboardUtils.hideSoftInput(mEtChineseMedicineMallQuickSearch)
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    companion object {

        fun start() {
            ActivityUtils.startActivity(ChineseMedicineMallQuickSearchActivity::class.java)
        }
    }
}
