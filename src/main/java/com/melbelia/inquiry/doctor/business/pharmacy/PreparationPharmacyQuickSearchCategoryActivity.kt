/*
 * Shows the category fragment in its quick-search mode under a fixed title. The screen takes no
 * extras, keeps no state and handles no clicks, so everything it does comes from the fragment that
 * initView places.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.coroutines.CoroutineScope

class PreparationPharmacyQuickSearchCategoryActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {

        fun start() {
            ActivityUtils.startActivity(PreparationPharmacyQuickSearchCategoryActivity::class.java)
        }
    }

    override fun bindLayout(): Int =
        R.layout.activity_preparation_pharmacy_quick_search_category

    override fun bindTitle(): CharSequence = "入驻机构"

    override fun initData(bundle: Bundle?) {}

    override fun initView(savedInstanceState: Bundle?) {
        // FragmentUtils.replace swaps out whatever is already in the container, so calling
        // initView again still leaves only one category fragment there.
        FragmentUtils.replace(
            supportFragmentManager,
            CategoryFragment.preparationPharmacyQuickSearchNewInstance(),
            R.id.mFlPreparationPharmacyQuickSearchCategoryContainer
        )
    }

    override fun onDebouchingClick(view: View) {}


    /**
     * The await block is empty, so the base class has no coroutine work to run for this screen.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

}
