/*
 * Base for quick drug order detail screens. Its companion starts the add screens with no extras
 * and the edit screens with an ID and a TYPE code. initView wires a DrugsAdapter into the drug
 * RecyclerView, and child clicks in each row come back to this activity. refresh redraws the list
 * after its data changes.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity

abstract class QuickDrugOrderDetailsActivity : CoroutineBaseTitleActivity<Unit>(),
    IQuickDrugOrderDetails,
    OnItemChildClickListener {

    companion object {
        /**
         * Bundle keys written by the edit launchers below.
         */
        const val ID = "id"
        const val TOP_ID = "top_id"
        const val TYPE = "TYPE"

        fun addOnlineShoppingMall() {
            ActivityUtils.startActivity(QuickDrugOrderDetailsAddOnlineShoppingMallActivity::class.java)
        }

        fun addChineseMedicineMall() {
            ActivityUtils.startActivity(QuickDrugOrderDetailsAddChineseMedicineMallActivity::class.java)
        }

        fun addPreparationPharmacy() {
            ActivityUtils.startActivity(QuickDrugOrderDetailsAddPreparationPharmacyActivity::class.java)
        }

        fun editOnlineShoppingMall(id: String) {
            val bundle = Bundle()
            bundle.putString(ID, id)
            // TYPE codes follow the launcher: 0 for online shopping mall, 1 for Chinese medicine
            // mall, 2 for preparation pharmacy.
            bundle.putString(TYPE, "0")
            ActivityUtils.startActivity(
                bundle,
                QuickDrugOrderDetailsEditOnlineShoppingMallActivity::class.java
            )
        }

        fun editChineseMedicineMall(id: String) {
            val bundle = Bundle()
            bundle.putString(ID, id)
            bundle.putString(TYPE, "1")
            ActivityUtils.startActivity(
                bundle,
                QuickDrugOrderDetailsEditChineseMedicineMallActivity::class.java
            )
        }

        fun editPreparationPharmacy(id: String) {
            val bundle = Bundle()
            bundle.putString(ID, id)
            bundle.putString(TYPE, "2")
            ActivityUtils.startActivity(
                bundle,
                QuickDrugOrderDetailsEditPreparationPharmacyActivity::class.java
            )
        }
    }

    override fun bindTitle(): CharSequence = "快捷方单详情"

    override fun initData(extras: Bundle?) {

    }

    /**
     * Set in initView; reading it earlier throws because it is lateinit.
     */
    lateinit var drugsAdapter: DrugsAdapter

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)

        findViewById<RecyclerView>(R.id.mRvQuickDrugOrderDetailsDrug).layoutManager = LinearLayoutManager(this)
        drugsAdapter = DrugsAdapter().apply {
            // Child view clicks in each drug row are delivered to this activity's
            // OnItemChildClickListener implementation.
            setOnItemChildClickListener(this@QuickDrugOrderDetailsActivity)
        }
        findViewById<RecyclerView>(R.id.mRvQuickDrugOrderDetailsDrug).adapter = drugsAdapter
    }

    fun refresh() {
        // Rebinds every row; the safe call makes this a no-op if no adapter is attached yet.
        findViewById<RecyclerView>(R.id.mRvQuickDrugOrderDetailsDrug).adapter?.notifyDataSetChanged()
    }

    /**
     * Returns the bindLayout property rather than a fixed id, and that layout must contain
     * mRvQuickDrugOrderDetailsDrug for initView to work.
     */
    override fun bindLayout(): Int = bindLayout
}
