/*
 * Shows the doctor's consultation services in a list whose row layout depends on each service's
 * status, and turns taps on row buttons into pause, restart, open or settings actions. Each load
 * fetches the service list, stores an item type derived from each service's status, and hands the
 * list to a multi-type adapter that picks the provider registered for that type. Actions that
 * change a service send a request and then call againDoBusiness. Any event posted under the bus
 * key "9363" also calls againDoBusiness. The row providers share one base that fills the title,
 * icon and price, and the approved row also hides its settings button for two types.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorConsultationApi
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.request.OpenService
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.melbelia.inquiry.doctor.api.response.Service
import com.pelvatro.base.adapter.NullItemProvider
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.text.getSpliceSlash
import com.pelvatro.base.value.zeroToString
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 服务管理
 */
class ServiceManagementActivity : CoroutineBaseTitleActivity<Unit>() {
    /**
     * Assigned in initView and read by the click listener and getAwaitBlock; reading it before
     * initView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var serviceManagementAdapter: ServiceManagementAdapter

    companion object {
        /**
         * Starts the screen with no extras, which matches initData ignoring its Bundle.
         */
        fun start() {
            ActivityUtils.startActivity(ServiceManagementActivity::class.java)
        }
    }

    override fun bindLayout(): Int = R.layout.activity_service_management

    override fun bindTitle(): CharSequence? = "服务管理"

    override fun initView(savedInstanceState: Bundle?) {
        serviceManagementAdapter = ServiceManagementAdapter()
        // The listener only receives taps on the four view ids registered through
        // addChildClickViewIds in the adapter. The cast relies on every row being a Service.
        serviceManagementAdapter.setOnItemChildClickListener { adapter, view, position ->
            val service = adapter.getItem(position) as Service
            when (view.id) {
                R.id.mTvServiceManagementPauseService -> {
                    // The status is changed on the shared list item before the request runs. The
                    // list is reloaded only after await returns, so until then the row keeps the
                    // new status locally.
                    // Asked first, as ServiceItemClickListener did.
                    PopupViewHelper.showConfirmPopupView(this, "是否暂停该服务") {
                        service.status = Service.Status.PAUSED.intValue
                        // The request is built after the status field changes, so it carries the
                        // new status.
                        val updateService = service.changeStatusToUpdateService()
                        lifecycleScope.launch {
                            // If await throws, againDoBusiness is skipped and the row keeps the
                            // locally changed status.
                            DoctorConsultationApi.updateService(updateService).await()
                            againDoBusiness()
                        }
                    }
                }

                R.id.mTvServiceManagementSettings -> {
                    // An unknown type, or any type other than these three, makes the settings tap
                    // do nothing. The settings screen edits the service with this id.
                    Service.Type.find(service.type)?.let {
                        when (it) {
                            Service.Type.IMAGE_TEXT -> ServiceSettingsActivity.imageTextStart(service.id)
                            Service.Type.VOICE -> ServiceSettingsActivity.voiceStart(service.id)
                            Service.Type.VIDEO -> ServiceSettingsActivity.videoStart(service.id)
                            else -> Unit
                        }
                    }
                }

                R.id.mTvServiceManagementOpen -> {
                    // The paid types open their settings screen without an id (its save opens the
                    // service) when the profile allows that type; the others are opened directly.
                    val serviceType = Service.Type.find(service.type)
                    // The profile is fetched again on every tap, so the permission check uses the
                    // profile the server returns at that moment.
                    lifecycleScope.launch {
                        val user = DoctorApi.getProfile().await()
                        // Types other than the three paid ones, and an unknown type, count as
                        // allowed and go straight to openService.
                        val allowed = when (serviceType) {
                            Service.Type.IMAGE_TEXT -> user.canImageTextConsultDrug
                            Service.Type.VOICE -> user.canAudioConsultDrug
                            Service.Type.VIDEO -> user.canVideoConsultDrug
                            else -> true
                        }
                        when {
                            // The popup's action is empty, so confirming only dismisses it.
                            !allowed -> PopupViewHelper.showConfirmPopupView(this@ServiceManagementActivity, "您没有权限进行操作") {}
                            serviceType == Service.Type.IMAGE_TEXT -> ServiceSettingsActivity.imageTextStart()
                            serviceType == Service.Type.VOICE -> ServiceSettingsActivity.voiceStart()
                            serviceType == Service.Type.VIDEO -> ServiceSettingsActivity.videoStart()
                            else -> {
                                // A null serviceType, or a type whose getOpenServiceType gives
                                // null, sends type 0. The list is reloaded only after the open
                                // request returns.
                                DoctorConsultationApi.openService(OpenService(type = serviceType?.getOpenServiceType()?.intValue ?: 0)).await()
                                againDoBusiness()
                            }
                        }
                    }
                }

                R.id.mTvServiceManagementRestartService -> {
                    // Same order as pausing: mutate first, then send, then reload the list from
                    // the server.
                    // Asked first, as ServiceItemClickListener did.
                    PopupViewHelper.showConfirmPopupView(this, "是否重启该服务") {
                        // Restarting sets the status to UNDER_REVIEW, not to an approved status.
                        service.status = Service.Status.UNDER_REVIEW.intValue
                        val updateService = service.changeStatusToUpdateService()
                        lifecycleScope.launch {
                            DoctorConsultationApi.updateService(updateService).await()
                            againDoBusiness()
                        }
                    }
                }
            }
        }
        // Inside run the receiver is the RecyclerView, so the activity is named explicitly as the
        // layout manager's context.
        findViewById<RecyclerView>(R.id.mRvServiceManagement).run {
            layoutManager = LinearLayoutManager(this@ServiceManagementActivity)
            adapter = serviceManagementAdapter
        }
    }

    override fun initData(extras: Bundle?) {
    }

    override fun initEventBus() {
        // The payload is ignored, so any value posted under this key reloads the list. Observing
        // with the activity as lifecycle owner ties delivery to this screen's lifecycle.
        LiveEventBus.get("9363", Any::class.java).observe(this, Observer {
            againDoBusiness()
        })
    }

    /**
     * The loading block calls setList, which replaces the whole adapter list. Rows changed locally
     * by pause or restart are therefore replaced by the server's data.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            serviceManagementAdapter.setList(DoctorConsultationApi.getDoctorServiceList()
                .await()
                .map {
                    // An unknown status, or a status whose mapping gives null, gets item type 0,
                    // which none of the four ItemType constants use.
                    it.itemType = Service.Status.find(it.status)?.getServiceManagementAdapterItemType()?.intValue ?: 0
                    it
                })
        }

    override fun onDebouchingClick(view: View) {
    }

    /**
     * Five providers are registered. getItemType sends each row to the provider whose itemViewType
     * equals the row's stored itemType.
     */
    class ServiceManagementAdapter(data: MutableList<Service>? = null) : BaseProviderMultiAdapter<Service>(data) {
        init {
            addItemProvider(NullItemProvider())
            addItemProvider(UnderReviewItemProvider())
            addItemProvider(ApprovedItemProvider())
            addItemProvider(PausedItemProvider())
            addItemProvider(NotAppliedItemProvider())
            addChildClickViewIds(
                R.id.mTvServiceManagementPauseService,
                R.id.mTvServiceManagementSettings,
                R.id.mTvServiceManagementOpen,
                R.id.mTvServiceManagementRestartService
            )
        }

        /**
         * This returns the value stored in getAwaitBlock, so rows added without setting itemType
         * keep whatever value the field already holds.
         */
        override fun getItemType(data: List<Service>, position: Int): Int = data[position].itemType

        /**
         * Base for the four status providers: each subclass only supplies a view type and a
         * layout. convert writes the title, icon and price views in every layout these providers
         * use.
         */
        abstract class ServiceManagementItemProvider(
            override val itemViewType: Int,
            override val layoutId: Int
        ) :
            BaseItemProvider<Service>() {
            override fun convert(helper: BaseViewHolder, item: Service) {
                // This is let rather than ?.let, so an unknown type still runs the block: the
                // title is set to null and the icon background to resource 0.
                Service.Type.find(item.type).let {
                    helper.setText(
                        R.id.mTvServiceManagementTitle,
                        it?.serviceManagementAdapterItemTitle
                    )
                    helper.setBackgroundResource(
                        R.id.mViewServiceManagementIcon,
                        it?.serviceManagementAdapterItemIcon ?: 0
                    )
                    // Image-text rows show only the price, for example "¥30". Other types also
                    // append the minute part. The price string always starts with ¥, so the filter
                    // never removes it; only the minute part can be dropped, when it comes back
                    // empty.
                    if (item.type == Service.Type.IMAGE_TEXT.intValue) {
                        helper.setText(
                            R.id.mTvServiceManagementPrice,
                            getSpliceSlash(
                                listOf(
                                    "¥${item.treatedPrice}"
                                ).filter { it.isNotEmpty() })
                        )
                    } else {
                        helper.setText(
                            R.id.mTvServiceManagementPrice,
                            getSpliceSlash(
                                listOf(
                                    "¥${item.treatedPrice}",
                                    item.treatedMinuteUnit.zeroToString(null, "分钟", null)
                                ).filter { it.isNotEmpty() })
                        )
                    }
                    // The two types listed here always have their price view hidden, whatever text
                    // was set above.
                    helper.setGone(
                        R.id.mTvServiceManagementPrice,
                        when (it) {
                            Service.Type.FREE_CLINIC_SERVICE -> true
                            Service.Type.HERITAGE_WITH_TEACHERS -> true
                            else -> false
                        }
                    )
                }
            }
        }

        class UnderReviewItemProvider(
            itemViewType: Int = ItemType.PENDING_REVIEW.intValue,
            layoutId: Int = R.layout.item_service_management_under_review
        ) : ServiceManagementItemProvider(itemViewType, layoutId)

        class ApprovedItemProvider(
            itemViewType: Int = ItemType.PASSED.intValue,
            layoutId: Int = R.layout.item_service_management_approved
        ) :
            ServiceManagementItemProvider(itemViewType, layoutId) {
            /**
             * super.convert runs first so the shared fields are filled, then the settings button
             * is hidden for the same two types. The base class and the other providers never touch
             * the settings view, so their layouts decide whether it shows.
             */
            override fun convert(helper: BaseViewHolder, item: Service) {
                super.convert(helper, item)
                Service.Type.find(item.type).let {
                    helper.setGone(
                        R.id.mTvServiceManagementSettings,
                        when (it) {
                            Service.Type.FREE_CLINIC_SERVICE -> true
                            Service.Type.HERITAGE_WITH_TEACHERS -> true
                            else -> false
                        }
                    )
                }
            }
        }

        class PausedItemProvider(
            itemViewType: Int = ItemType.PAUSED.intValue,
            layoutId: Int = R.layout.item_service_management_paused
        ) : ServiceManagementItemProvider(itemViewType, layoutId)

        class NotAppliedItemProvider(
            itemViewType: Int = ItemType.NOT_APPLIED.intValue,
            layoutId: Int = R.layout.item_service_management_not_applied
        ) : ServiceManagementItemProvider(itemViewType, layoutId)

        /**
         * These values are the adapter view types. They must stay distinct from each other and
         * from the type used by NullItemProvider, or two providers would claim the same rows.
         */
        enum class ItemType(val intValue: Int) {
            PENDING_REVIEW(6487),
            PASSED(6488),
            PAUSED(6489),
            NOT_APPLIED(6490)
        }
    }
}
