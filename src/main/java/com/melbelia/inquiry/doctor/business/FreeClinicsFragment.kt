package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.FreeConsultationApi
import com.melbelia.inquiry.doctor.api.request.FreeClinicStatus
import com.melbelia.inquiry.doctor.api.response.FreeClinic
import com.melbelia.inquiry.doctor.business.workbench.FreeClinicReplyActivity
import com.melbelia.inquiry.doctor.business.workbench.FreeClinicReplyDetailsActivity
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.view.recyclerview.SpacesItemDecoration
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Base for the free clinic list screens. Subclasses change only the status they request and the
 * item type they give each row.
 */
abstract class FreeClinicsFragment : CoroutineBaseListFragment<FreeClinicsAdapter, FreeClinic>(),
    OnItemClickListener, OnItemChildClickListener, IFreeClinics {

    /**
     * A new decoration is built on each read: transparent colour, 20pt spacing converted to
     * pixels.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration?
        = SpacesItemDecoration(context)
            .setParam(R.color._00000000, pt2px(20F))

    override fun getLayoutManager(): RecyclerView.LayoutManager
        = LinearLayoutManager(context)

    /**
     * Each read builds a new adapter with this fragment as both its item and child click listener.
     */
    override fun getAdapter() = FreeClinicsAdapter().apply {
        setOnItemClickListener(this@FreeClinicsFragment)
        setOnItemChildClickListener(this@FreeClinicsFragment)
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData(arguments: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
    }

    /**
     * Position indexes listAdapter.data directly, so it must match the row that was shown.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val freeClinic = listAdapter.data[position]
        FreeClinicReplyDetailsActivity.start(
            freeClinic.id
        )
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val freeClinic = listAdapter.data[position]
        when (view.id) {
            // The reply and select buttons both open the reply screen. Clicks on any other child
            // view are ignored.
            R.id.mTvFreeClinicReply, R.id.mTvFreeClinicSelect -> FreeClinicReplyActivity.start(
                freeClinic.id
            )
        }
    }

    /**
     * Each private interface sets the status sent to getList. This one sends null.
     */
    private interface IFreeClinicServiceAll : IFreeClinicService {
        override val freeClinicStatus: FreeClinicStatus?
            get() = null
    }

    class FreeClinicServiceAllFragment internal constructor()
        : FreeClinicServiceFragment(), IFreeClinicServiceAll

    private interface IFreeClinicServicePendingReply : IFreeClinicService {
        override val freeClinicStatus: FreeClinicStatus?
            get() = FreeClinicStatus.PENDING_REPLY
    }

    class FreeClinicServicePendingReplyFragment internal constructor()
        : FreeClinicServiceFragment(), IFreeClinicServicePendingReply

    private interface IFreeClinicServiceReplied : IFreeClinicService {
        override val freeClinicStatus: FreeClinicStatus?
            get() = FreeClinicStatus.REPLIED
    }

    class FreeClinicServiceRepliedFragment internal constructor()
        : FreeClinicServiceFragment(), IFreeClinicServiceReplied

    private interface IFreeClinicService : IFreeClinics {
        val freeClinicStatus: FreeClinicStatus?
    }

    abstract class FreeClinicServiceFragment internal constructor()
        : FreeClinicsFragment(), IFreeClinicService {

        /**
         * Each row's itemType is copied from freeClinicServiceItemType, so a row's own state picks
         * its layout.
         */
        override fun getAwaitBlock(): suspend CoroutineScope.() -> List<FreeClinic>?
            = {
                FreeConsultationApi
                    .getList(
                        freeClinicStatus,
                        pageNumber
                    ).await().map {
                        it.apply {
                            itemType = it.freeClinicServiceItemType
                        }
                    }
            }

        /**
         * The observer is tied to this fragment's lifecycle, so it stops when the fragment is
         * destroyed.
         */
        override fun initEventBus() {
            LiveEventBus.get("9371", String::class.java)
                .observe(this, Observer {
                    updateFreeClinicWithId(it)
                })
        }

        private var updateSingleFreeClinicJob: Job? = null

        private fun updateFreeClinicWithId(freeClinicId: String) {
            // Cancelling first means only the latest update for a clinic id keeps running.
            updateSingleFreeClinicJob?.cancel()

            updateSingleFreeClinicJob = launch {
                listAdapter.data.forEachIndexed { index, freeClinic ->
                }
            }
        }

    }

    private interface ISelectFreeClinicInfo : IFreeClinics

    class SelectFreeClinicInfoFragment internal constructor() :
        FreeClinicsFragment(), ISelectFreeClinicInfo {

        /**
         * Always asks for pending-reply clinics and marks every row SELECT_FREE_CLINIC_INFO,
         * whatever its own type.
         */
        override fun getAwaitBlock(): (suspend CoroutineScope.() -> List<FreeClinic>?)?
            = {
                FreeConsultationApi.getList(
                    FreeClinicStatus.PENDING_REPLY, pageNumber
                ).await().map {
                    it.apply {
                        itemType = FreeClinicsAdapter.ItemType.SELECT_FREE_CLINIC_INFO.intValue
                    }
                }
            }

    }

    /**
     * The constructors are internal, so code outside this module must create the fragments through
     * these factories.
     */
    companion object {

        fun selectFreeClinicInfoNewInstance() = SelectFreeClinicInfoFragment()

        fun freeClinicServiceAllNewInstance() = FreeClinicServiceAllFragment()

        fun freeClinicServicePendingReplyNewInstance() = FreeClinicServicePendingReplyFragment()

        fun freeClinicServiceRepliedNewInstance() = FreeClinicServiceRepliedFragment()

    }
}
