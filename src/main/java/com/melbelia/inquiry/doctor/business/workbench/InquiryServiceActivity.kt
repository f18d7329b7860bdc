/*
 * Shows a four-page consultation-service screen, with a top tab bar tied to a ViewPager of
 * container fragments. Each container is a ContainerFragment subclass that mixes in one IContainer
 * sub-interface, which gives it a layout and the child list fragment it hosts. Inside each
 * container, a second tab bar picks a filter index. Each newly selected filter is posted on the
 * LiveEventBus key "9380", paired with the container's aTag, for the hosted fragment to pick up.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.GetDoctorConsultListType
import com.melbelia.inquiry.doctor.business.InquiryServiceFragment
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.util.LiveEventBusHelper
import kotlinx.android.synthetic.main.activity_inquiry_service.*
import kotlinx.coroutines.CoroutineScope

/**
 * @description 咨询服务
 */
class InquiryServiceActivity : CoroutineBaseTitleActivity<Unit>() {
    override fun bindTitle(): CharSequence? = "咨询服务"

    override fun bindLayout(): Int = R.layout.activity_inquiry_service

    override fun initData(extras: Bundle?) {}

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

    override fun onDebouchingClick(view: View) {}

    /**
     * Page order in this list has to match the tab order in the activity layout, because
     * ViewPager1Delegate links the tabs and the pages by index.
     */
    override fun initView(savedInstanceState: Bundle?) {
        /**
         * 生成容器Fragment
         */
        val fragments = listOf<Fragment>(
                ContainerFragment.newOrderNewInstance(),
                ContainerFragment.pendingServiceNewInstance(),
                ContainerFragment.servingNewInstance(),
                ContainerFragment.overNewInstance()
        )

        // 使用TabLayout和ViewPager关联
        ViewPager1Delegate.install(mVpInquiryServiceContainer, mDtlInquiryService)

        // 配置viewPager
        mVpInquiryServiceContainer.run {
            // With four fragments, lastIndex is 3. The pager keeps up to three pages on each side
            // of the current one, so every container stays alive once it has been created.
            offscreenPageLimit = fragments.lastIndex
            adapter = FragmentLazyPagerAdapter(supportFragmentManager, fragments)
        }

    }



    companion object {
        /**
         * Starts the screen without extras, which suits initData ignoring them.
         */
        fun start() {
            ActivityUtils.startActivity(InquiryServiceActivity::class.java)
        }
    }

    /**
     * Lets each page type declare its layout and child fragment as properties, so
     * ContainerFragment can hold all of the shared logic.
     */
    private interface IContainer {
        val containerFragment: Fragment
        val bindLayout: Int
    }

    abstract class ContainerFragment : CoroutineBaseFragment<Unit>(), IContainer {

        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
            = {}

        override fun initData(arguments: Bundle?) {}

        /**
         * The function returns the bindLayout property that the mixed-in IContainer sub-interface
         * supplies.
         */
        override fun bindLayout(): Int = bindLayout

        override fun initView(savedInstanceState: Bundle?) {
            // Every container layout must contain both mDtlInquiryServiceType and
            // mFlInquiryServiceContainer, or the lookups fail.
            view!!.findViewById<DslTabLayout>(R.id.mDtlInquiryServiceType).configTabLayoutConfig {
                onSelectViewChange = change@{ _, _, _, isSelect ->
                    if (!isSelect) {
                        // Does nothing when the callback's last flag is false, so only that case
                        // posts an event.
                        return@change
                    }

                    // The index comes from the tab layout rather than from the callback's views.
                    // GetDoctorConsultListType.find turns it into a list type.
                    val filter = view!!.findViewById<DslTabLayout>(R.id.mDtlInquiryServiceType).currentItemIndex
                    LiveEventBusHelper.postEvent(
                            "9380",
                            aTag to GetDoctorConsultListType.find(filter)
                    )

                }
            }

            // Puts the page's list fragment into the frame. containerFragment builds a fresh
            // instance each time it is read.
            FragmentUtils.replace(childFragmentManager, containerFragment, R.id.mFlInquiryServiceContainer)
        }

        override fun onDebouchingClick(view: View) {}

        companion object {
            fun newOrderNewInstance(): NewOrderFragment = NewOrderFragment()

            fun pendingServiceNewInstance(): PendingServiceFragment = PendingServiceFragment()

            fun servingNewInstance(): ServingFragment = ServingFragment()

            fun overNewInstance(): OverFragment = OverFragment()
        }
    }


    /**
     * 新的订单
     */
    private interface INewOrder : IContainer {
        /**
         * The getter returns a new fragment on every access, so it should be read only once per
         * view setup.
         */
        override val containerFragment: Fragment get() = InquiryServiceFragment.newOrderNewInstance()

        override val bindLayout: Int get() = R.layout.fragment_inquiry_service_new_order
    }

    /**
     * Gets its layout and child fragment from INewOrder and everything else from
     * ContainerFragment. The other three page classes follow the same pattern.
     */
    class NewOrderFragment : ContainerFragment(), INewOrder

    /**
     * 待服务的
     */
    private interface IPendingService : IContainer {
        override val containerFragment: Fragment get() = InquiryServiceFragment.pendingServiceNewInstance()

        override val bindLayout: Int get() = R.layout.fragment_inquiry_service_pending_service
    }

    class PendingServiceFragment : ContainerFragment(), IPendingService

    /**
     * 服务中
     */
    private interface IServing : IContainer {
        override val containerFragment: Fragment get() = InquiryServiceFragment.servingNewInstance()

        override val bindLayout: Int get() = R.layout.fragment_inquiry_service_serving
    }

    class ServingFragment : ContainerFragment(), IServing

    /**
     * 已结束
     */
    private interface IOver : IContainer {
        override val containerFragment: Fragment get() = InquiryServiceFragment.overNewInstance()

        override val bindLayout: Int get() = R.layout.fragment_inquiry_service_over
    }

    class OverFragment : ContainerFragment(), IOver

}
