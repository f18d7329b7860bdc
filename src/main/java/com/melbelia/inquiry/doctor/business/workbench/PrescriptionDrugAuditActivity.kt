/*
 * Shows prescription drug audits in four pager tabs: all, pending, processed and rejected. Each
 * tab is a ContainerFragment subclass that gets its status filter from a small private interface
 * with a default method. Each loaded page of audits is tagged with a view type derived from its
 * status. ContainerAdapter uses that tag to pick the item provider that binds it. Taps on an
 * item's reject, agree or details views open the matching follow-up activity for that audit.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.PrescriptionDrugReviewApi
import com.melbelia.inquiry.doctor.api.request.GetDoctorReviewListStatus
import com.melbelia.inquiry.doctor.api.response.PrescriptionDrugAudit
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.melbelia.inquiry.doctor.text.toPrice
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.adapter.NullItemProvider
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.view.recyclerview.SpacesItemDecoration
import kotlinx.android.synthetic.main.activity_prescription_drug_audit.*
import kotlinx.coroutines.CoroutineScope

class PrescriptionDrugAuditActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        fun start() {
            ActivityUtils.startActivity(PrescriptionDrugAuditActivity::class.java)
        }
    }

    override fun bindTitle(): CharSequence = "处方药审核"

    override fun bindLayout(): Int = R.layout.activity_prescription_drug_audit

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        val fragments = listOf<Fragment>(
            ContainerFragment.allNewInstance(),
            ContainerFragment.pendingNewInstance(),
            ContainerFragment.processedNewInstance(),
            ContainerFragment.rejectedNewInstance()
        )
        // With four pages, lastIndex is 3, so from any tab the other three pages stay retained
        // instead of being torn down and reloaded.
        mVpPrescriptionDrugAuditContainer.offscreenPageLimit = fragments.lastIndex
        mVpPrescriptionDrugAuditContainer.adapter = FragmentLazyPagerAdapter(supportFragmentManager, fragments)
        // Links the pager to the tab layout so swiping and tab taps stay in step; this needs the
        // adapter set on the line before.
        ViewPager1Delegate.install(mVpPrescriptionDrugAuditContainer, mDtlPrescriptionDrugAudit)
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
    }

    override fun onDebouchingClick(view: View) {
    }

    /**
     * Supplies the status filter passed to the review-list request; each concrete fragment gets it
     * from one of the interfaces below.
     */
    private interface IContainer {
        fun getGetDoctorReviewListStatus(): GetDoctorReviewListStatus?
    }

    /**
     * Holds the shared list logic for every tab. It is abstract because
     * getGetDoctorReviewListStatus is supplied only by the interface each concrete subclass mixes
     * in.
     */
    abstract class ContainerFragment : CoroutineBaseListFragment<ContainerAdapter, PrescriptionDrugAudit>(),
        OnItemClickListener, OnItemChildClickListener, IContainer {
        companion object {
            fun allNewInstance(): AllFragment {
                return AllFragment()
            }

            fun pendingNewInstance(): PendingFragment {
                return PendingFragment()
            }

            fun processedNewInstance(): ProcessedFragment {
                return ProcessedFragment()
            }

            fun rejectedNewInstance(): RejectedFragment {
                return RejectedFragment()
            }
        }

        override fun initView(savedInstanceState: Bundle?) {
        }

        override fun onDebouchingClick(view: View) {
        }

        override fun getEnableRepeatDoBusiness(): Boolean {
            return true
        }

        override fun initData(arguments: Bundle?) {
        }

        /**
         * Registers the fragment for both item and child clicks. Child clicks reach
         * onItemChildClick only for the view ids listed in ContainerAdapter's init.
         */
        override fun getAdapter(): ContainerAdapter {
            return ContainerAdapter().also {
                it.setOnItemClickListener(this)
                it.setOnItemChildClickListener(this)
            }
        }

        override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

        override fun getItemDecoration(): RecyclerView.ItemDecoration {
            return SpacesItemDecoration(context).setParam(R.color._00000000, pt2px(20f))
        }

        /**
         * Requests the current pageNumber with this tab's status filter. It then writes itemType
         * into each returned object in place. Items whose status Status.find does not recognize
         * keep whatever itemType they already had, and getItemType uses that value as is.
         */
        override fun getAwaitBlock(): suspend CoroutineScope.() -> List<PrescriptionDrugAudit> = {
            PrescriptionDrugReviewApi.getDoctorReviewList(
                pageNumber,
                getGetDoctorReviewListStatus()
            ).await().map {
                PrescriptionDrugAudit.Status.find(it.status).let { status ->
                    if (status != null) {
                        it.itemType = status.getPrescriptionDrugAuditAdapterItemType().intValue
                    }
                }
                it
            }
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        }

        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // The clicked position indexes straight into the adapter's current data list.
            val audit: PrescriptionDrugAudit = listAdapter.data[position]
            when (view.id) {
                // The !! throws if the fragment is not attached to an activity when the click
                // arrives.
                R.id.mBtnPrescriptionDrugAuditReject -> RefusePrescriptionDrugAuditActivity.start(activity!!, audit)
                R.id.mBtnPrescriptionDrugAuditAgree -> PassPrescriptionDrugAuditActivity.start(audit)
                // The details screen always needs a Status, so an unrecognized status string falls
                // back to NOT_APPROVED.
                R.id.mTvPrescriptionDrugAuditSeeDetails -> PrescriptionDrugAuditDetailsActivity.start(
                    audit,
                    PrescriptionDrugAudit.Status.find(audit.status) ?: PrescriptionDrugAudit.Status.NOT_APPROVED
                )
            }
        }
    }

    private interface IAll : IContainer {
        /**
         * Returning null passes no status to the request, which is how the all tab differs from
         * the other three.
         */
        override fun getGetDoctorReviewListStatus(): GetDoctorReviewListStatus? = null
    }

    class AllFragment : ContainerFragment(), IAll

    private interface IPending : IContainer {
        override fun getGetDoctorReviewListStatus(): GetDoctorReviewListStatus = GetDoctorReviewListStatus.PENDING
    }

    class PendingFragment : ContainerFragment(), IPending

    private interface IProcessed : IContainer {
        override fun getGetDoctorReviewListStatus(): GetDoctorReviewListStatus = GetDoctorReviewListStatus.PROCESSED
    }

    class ProcessedFragment : ContainerFragment(), IProcessed

    private interface IRejected : IContainer {
        override fun getGetDoctorReviewListStatus(): GetDoctorReviewListStatus = GetDoctorReviewListStatus.REJECTED
    }

    class RejectedFragment : ContainerFragment(), IRejected

    class ContainerAdapter(
        data: MutableList<PrescriptionDrugAudit>? = null
    ) : BaseProviderMultiAdapter<PrescriptionDrugAudit>(data) {
        /**
         * View types for the three item layouts. The values run in sequence from PENDING's base
         * value, so PROCESSED is one above it and REJECTED two above.
         */
        enum class ItemType(val intValue: Int) {
            PENDING(0xbc),
            PROCESSED(PENDING.intValue + 1),
            REJECTED(PENDING.intValue + 2)
        }

        /**
         * Each provider registers under its itemViewType. Every provider must be added here, or
         * items carrying its type will have nothing to bind them.
         */
        init {
            addItemProvider(NullItemProvider())
            addItemProvider(PendingItemProvider())
            addItemProvider(ProcessedItemProvider())
            addItemProvider(RejectedItemProvider())
            // These are the only child views whose clicks are forwarded to the listener set in
            // getAdapter.
            addChildClickViewIds(
                R.id.mBtnPrescriptionDrugAuditReject,
                R.id.mBtnPrescriptionDrugAuditAgree,
                R.id.mTvPrescriptionDrugAuditSeeDetails
            )
        }

        /**
         * The view type is the itemType written during loading, so it must match one of the
         * registered providers' itemViewType values.
         */
        override fun getItemType(data: List<PrescriptionDrugAudit>, position: Int): Int =
            data[position].itemType

        /**
         * Holds the binding shared by all three status layouts; subclasses supply only a view type
         * and a layout id. Every layout it serves must contain each view id used in convert.
         */
        open class PrescriptionDrugAuditItemProvider(
            override val itemViewType: Int,
            override val layoutId: Int
        ) : BaseItemProvider<PrescriptionDrugAudit>() {

            override fun convert(helper: BaseViewHolder, item: PrescriptionDrugAudit) {
                // A missing appUser is replaced by a fresh User, so the avatar and info fields are
                // bound from its default values.
                val user = item.appUser ?: User()
                imageLoader.with {
                    url = user.avatar
                    placeholder = R.color.defaultAvatar
                }.into(helper.getView(R.id.mCivPrescriptionDrugAuditPatientAvatar))
                // Name, gender label and age text are joined into one line by getSplicePoint.
                helper.setText(
                    R.id.mTvPrescriptionDrugAuditPatientInfo, listOf(
                        user.name,
                        user.gender.apiGender,
                        "${user.birthday.apiAge}岁"
                    ).getSplicePoint()
                )
                // A new non-scrolling layout manager and adapter are set on every bind, so a
                // recycled row never shows the previous item's drugs.
                val recyclerView = helper.getView<RecyclerView>(R.id.mRvPrescriptionDrugAuditDrug)
                // The nested drug list does not scroll on its own
                val layoutManager = object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean = false
                }
                recyclerView.layoutManager = layoutManager
                // Each drug is tagged in place with the audit item type so DrugsAdapter renders it
                // in its audit form. If prescriptionDrugGoods is null, the adapter receives null
                // data.
                recyclerView.adapter = DrugsAdapter(item.prescriptionDrugGoods?.map {
                    it.itemType = DrugsAdapter.ItemType.PRESCRIPTION_DRUG_AUDIT.intValue
                    it
                }?.toMutableList())
                helper.setText(R.id.mTvPrescriptionDrugAuditApplicationTime, "${item.applyTime}申请")
                // The safe calls evaluate to null when shopOrder or totalPrice is null, and the
                // template then prints that null as text after the currency sign.
                helper.setText(R.id.mTvPrescriptionDrugAuditTotal, "¥${item.shopOrder?.totalPrice?.toPrice}")
            }

        }

        /**
         * The default arguments tie this provider to the PENDING view type and the pending layout.
         * The processed and rejected providers below follow the same pattern.
         */
        class PendingItemProvider(
            override val itemViewType: Int = ItemType.PENDING.intValue,
            override val layoutId: Int = R.layout.item_prescription_drug_audit_pending
        ) :
            PrescriptionDrugAuditItemProvider(itemViewType, layoutId)

        class ProcessedItemProvider(
            override val itemViewType: Int = ItemType.PROCESSED.intValue,
            override val layoutId: Int = R.layout.item_prescription_drug_audit_processed
        ) :
            PrescriptionDrugAuditItemProvider(itemViewType, layoutId)

        class RejectedItemProvider(
            override val itemViewType: Int = ItemType.REJECTED.intValue,
            override val layoutId: Int = R.layout.item_prescription_drug_audit_rejected
        ) :
            PrescriptionDrugAuditItemProvider(itemViewType, layoutId)
    }
}
