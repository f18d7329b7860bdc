/*
 * Hosts a pharmacy info fragment and a drug mall list in plain search mode, both built from the
 * clinics id given to start. The drug mall list posts a Search on the event bus. A Search with
 * this page's drug mall flag type is stored and makes the search bar visible. Tapping the search
 * text view puts the typed name and a drugs flag type on the stored Search, posts it under a
 * second key and closes the keyboard. clinicsId must come from initData before initView uses it to
 * create the fragments.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.Search
import com.melbelia.inquiry.doctor.business.DrugsFragment
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_preparation_pharmacy_search.*
import kotlinx.android.synthetic.main.activity_preparation_pharmacy_search_title.*
import kotlinx.coroutines.CoroutineScope

class PreparationPharmacySearchActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {
        private const val CLINICS_ID = "clinicsId"

        /**
         * Stores clinicsId in the extras under CLINICS_ID, which initData uses to read it back.
         */
        fun start(clinicsId: String) {
            val bundle = Bundle()
            bundle.putString(CLINICS_ID, clinicsId)
            ActivityUtils.startActivity(bundle, PreparationPharmacySearchActivity::class.java)
        }
    }

    private var clinicsId: String = ""
    /**
     * Latest Search from the drug mall list. A click changes only name and drugsFlagType before
     * reposting it, so its other fields go out as they arrived.
     */
    private var search: Search = Search()

    override fun bindLayout(): Int = R.layout.activity_preparation_pharmacy_search

    override fun bindTitleLayout(): Int =
        R.layout.activity_preparation_pharmacy_search_title

    override fun bindTitle(): CharSequence = "入驻机构"

    override fun initData(bundle: Bundle?) {
        bundle?.run {
            // A null bundle or a missing entry leaves clinicsId at its default value.
            getString(CLINICS_ID)?.let { clinicsId = it }
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        FragmentUtils.replace(
            supportFragmentManager,
            PreparationPharmacyFragment.preparationPharmacySearchNewInstance(clinicsId),
            R.id.mFlPreparationPharmacySearchInfoContainer
        )

        FragmentUtils.replace(
            supportFragmentManager,
            DrugMallFragment.preparationPharmacySearchNewInstance(clinicsId),
            R.id.mFlPreparationPharmacySearchContainer
        )

        // Sends taps on the search text view to onDebouchingClick.
        applyDebouchingClickListener(debouchingClick, mTvPreparationPharmacySearch)
    }

    override fun initEventBus() {
        // Only searches coming from this page's drug mall list reveal the search bar
        LiveEventBus.get("9364", Search::class.java).observe(this, Observer {
            // The quick-search page shares this event key but checks for its own flag type, so a
            // Search tagged for that page is ignored here.
            if (it.drugMallFlagType == DrugMallFragment.Type.PREPARATION_PHARMACY_SEARCH) {
                search = it
                mFlPreparationPharmacySearch.visibility = View.VISIBLE
                mTvPreparationPharmacySearch.visibility = View.VISIBLE
            }
        })
    }


    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvPreparationPharmacySearch -> {
                search.name = mEtPreparationPharmacySearch.text.toString()
                search.drugsFlagType = DrugsFragment.Type.PREPARATION_PHARMACY_SEARCH
                LiveEventBusHelper.postEvent("9365", search)
                KeyboardUtils.hideSoftInput(mEtPreparationPharmacySearch)
            }
        }
    }


    /**
     * The await block is empty, so the base class has nothing to run here.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

}
