/*
 * Base list screen for the clinic tabs, built on CoroutineBaseListFragment with a vertical
 * ClinicsAdapter list. It pads the list and registers itself for row child-view clicks. The
 * companion factories build the five concrete subclasses. The data, event-bus and click hooks are
 * empty here.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.util.pt2px

abstract class ClinicsFragment : CoroutineBaseListFragment<ClinicsAdapter, Clinic>(),
                                 IClinics,
                                 OnItemChildClickListener {
                             
    companion object {

        fun myClinicNewInstance(): MyClinicFragment = MyClinicFragment()

        fun boundClinicNewInstance(): BoundClinicFragment = BoundClinicFragment()

        fun bindingClinicNewInstance(): BindingClinicFragment = BindingClinicFragment()

        fun clinicSearchNewInstance(): ClinicSearchFragment = ClinicSearchFragment()

        fun bindingRecordNewInstance(): BindingRecordFragment = BindingRecordFragment()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Adds 20pt of padding above and below the list, converted to pixels.
        mRvRefreshList.setPadding(0, pt2px(20f), 0, pt2px(20f))
        // Lets rows scroll through the padding area instead of being clipped at its edge.
        mRvRefreshList.setClipToPadding(false)
    }

    override fun initData(arguments: Bundle?) {
    }

    override fun initEventBus() {
    }

    override fun onDebouchingClick(view: View) {
    }

    /**
     * Registering the fragment here routes taps on the edit, bind and relieve views to
     * onItemChildClick.
     */
    override fun getAdapter(): ClinicsAdapter =
            ClinicsAdapter().also { it.setOnItemChildClickListener(this) }

    /**
     * position is the adapter index of the row whose child view was tapped; this base handles none
     * of them.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)
}
