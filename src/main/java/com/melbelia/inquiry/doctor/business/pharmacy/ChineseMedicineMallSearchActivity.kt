/*
 * Shows a drug-mall fragment under a search bar, with a classification button added to the title
 * bar. A Search received on event "9364" with the mall-search flag is stored, and the button and
 * search area are made visible. Pressing search writes the typed text and a flag into that stored
 * Search, posts it on "9365" and hides the keyboard. The classification button opens the category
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
import kotlinx.android.synthetic.main.activity_chinese_medicine_mall_search.*
import kotlinx.coroutines.CoroutineScope

/**
 * @Description: 中药城搜索
 */
class ChineseMedicineMallSearchActivity : CoroutineBaseTitleActivity<Unit>() {

    private lateinit var mTvClassification: TextView
    /**
     * Starts as a default instance until an event replaces it; each search click mutates this same
     * object, so the name and flag stay on it between searches.
     */
    private var search = Search()

    companion object {
        // 启动方法
        fun start() {
            ActivityUtils.startActivity(ChineseMedicineMallSearchActivity::class.java)
        }
    }

    override fun bindLayout(): Int = R.layout.activity_chinese_medicine_mall_search

    override fun bindTitle() = "药膳房"

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Hidden at first; shown only once a matching Search event arrives.
        mTvClassification = generateClassificationTextView
        mTvClassification.visibility = View.GONE
        mLlTitleRight.addView(mTvClassification)

        // The result fragment fills the container, and replace leaves no other fragment in it.
        FragmentUtils.replace(
            supportFragmentManager,
            DrugMallFragment.chineseMedicineMallSearchNewInstance(),
            R.id.mFlChineseMedicineMallSearchContainer
        )

        // Clicks on both views go through onDebouchingClick below.
        debouchingClick.applyDebouchingClickListener(
            mTvClassification,
            mTvChineseMedicineMallSearch
        )
    }

    override fun initEventBus() {
        LiveEventBus.get("9364", Search::class.java).observe(this, Observer {
            // Events with any other drug-mall type are ignored, so the button stays hidden for
            // them.
            if (it.drugMallFlagType == DrugMallFragment.Type.CHINESE_MEDICINE_MALL_SEARCH) {
                search = it
                mTvClassification.visibility = View.VISIBLE
                mFlChineseMedicineMallSearch.visibility = View.VISIBLE
            }
        })
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvClassification -> ChineseMedicineMallSearchCategoryActivity.start()
            mTvChineseMedicineMallSearch -> {
                // The first apply fills in the query and the second posts that same object, so
                // receivers get the updated instance.
                search
                    .apply {
                        name = mEtChineseMedicineMallSearch.text.toString()
                        drugsFlagType = DrugsFragment.Type.CHINESE_MEDICINE_MALL_SEARCH
                    }
                    .apply {
                        LiveEventBusHelper.postEvent(
                            "9365",
                            this
                        )
                    }
                // Closes the keyboard after posting, so results are not covered by it.
                KeyboardUtils.hideSoftInput(mEtChineseMedicineMallSearch)
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}
}
