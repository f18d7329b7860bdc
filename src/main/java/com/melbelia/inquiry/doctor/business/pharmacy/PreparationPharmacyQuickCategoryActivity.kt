/*
 * Hosts a category list under a fixed title. When its view is set up, it places
 * CategoryFragment.preparationPharmacyQuickNewInstance() in its container. Its data setup, click
 * handling and await block are empty, so the fragment does all the work.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.coroutines.CoroutineScope

class PreparationPharmacyQuickCategoryActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        /**
         * Starts the screen through ActivityUtils with no extras, so initData receives nothing.
         */
        fun start() {
            ActivityUtils.startActivity(PreparationPharmacyQuickCategoryActivity::class.java)
        }
    }

    override fun bindLayout(): Int = R.layout.activity_preparation_pharmacy_quick_category

    override fun bindTitle(): CharSequence = "入驻机构"

    override fun initData(extras: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Replace puts the quick category fragment into
        // mFlPreparationPharmacyQuickCategoryContainer in place of any fragment already held
        // there.
        FragmentUtils.replace(
            supportFragmentManager,
            CategoryFragment.preparationPharmacyQuickNewInstance(),
            R.id.mFlPreparationPharmacyQuickCategoryContainer
        )
    }

    override fun onDebouchingClick(view: View) {

    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {

    }


}
