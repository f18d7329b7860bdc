/*
 * Shows a two-level tabbed page of course lists and gates course creation behind several checks.
 * The outer fragment pairs a tab layout with a pager of four pages. The first of those pages is a
 * nested fragment with its own tab layout and a pager of four status lists. Both pagers are built
 * in initView and hold their pages through childFragmentManager. Tapping the create-course text
 * starts a coroutine that checks the doctor's profile, certification and service list. It then
 * opens the course screen, or shows a confirm popup that leads to the step still missing.
 */
package com.melbelia.inquiry.doctor.business.course

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.DoctorCertificationApi
import com.melbelia.inquiry.doctor.api.DoctorConsultationApi
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.api.response.Service
import com.melbelia.inquiry.doctor.business.CoursesFragment
import com.melbelia.inquiry.doctor.business.mine.DoctorCertificationActivity
import com.melbelia.inquiry.doctor.business.workbench.ServiceManagementActivity
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.adapter.FragmentLazyStatePageAdapter
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.view.dsltablayout.setupViewPager
import kotlinx.coroutines.CoroutineScope

/**
 * Outer page. Its first tab hosts the nested fragment below, and the other three tabs are course
 * lists built by CoursesFragment.
 */
class HeritageWithTeachersFragment : CoroutineBaseFragment<Unit>() {
    /**
     * Nested page shown as the outer pager's first tab. It repeats the outer pager setup with its
     * own layout and ids, but gives no views to the click listener.
     */
    class HeritageWithTeachersSubFragment : CoroutineBaseFragment<Unit>() {
        companion object {
            /**
             * Arguments start as an empty bundle, and initData reads nothing from it.
             */
            fun newInstance(): HeritageWithTeachersSubFragment {
                val bundle = Bundle()
                val fragment = HeritageWithTeachersSubFragment()
                fragment.arguments = bundle
                return fragment
            }
        }

        override fun bindLayout(): Int {
            return R.layout.fragment_sub_heritage_with_teachers
        }

        override fun initView(savedInstanceState: Bundle?) {
            // Runs after the view exists. The child pages are managed by childFragmentManager, so
            // their lifecycle follows this fragment.
            view!!.findViewById<ViewPager>(R.id.mVpHeritageWithTeachersSubContainer).apply {
                val data = listOf<Fragment>(
                    CoursesFragment.allFragmentNewInstance(),
                    CoursesFragment.checkingFragmentNewInstance(),
                    CoursesFragment.checkFailFragmentNewInstance(),
                    CoursesFragment.checkSuccessFragmentNewInstance(),
                )
                // Four pages give a lastIndex of 3, so from any page the other three stay within
                // the limit and all four are kept once created.
                offscreenPageLimit = data.lastIndex
                adapter = FragmentLazyStatePageAdapter(childFragmentManager, data)
            }
            // Links the tabs to the same pager found above, so tab selection and page swipes
            // follow each other.
            view!!.findViewById<DslTabLayout>(R.id.mDtlHeritageWithTeachersSub)
                .setupViewPager(view!!.findViewById(R.id.mVpHeritageWithTeachersSubContainer))

            // No views are passed, so onDebouchingClick below receives nothing from here and stays
            // empty.
            applyDebouchingClickListener(debouchingClick)
        }

        override fun initData(arguments: Bundle?) {

        }

        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
            = {
            }

        override fun onDebouchingClick(view: View) {
        }


    }

    override fun bindLayout(): Int {
        return R.layout.fragment_heritage_with_teachers
    }

    companion object {
        fun newInstance(): HeritageWithTeachersFragment {
            val bundle = Bundle()
            val fragment = HeritageWithTeachersFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<ViewPager>(R.id.mVpHeritageWithTeachersContainer).apply {
            val data = listOf<Fragment>(
                HeritageWithTeachersSubFragment.newInstance(),
                CoursesFragment.signingFragmentNewInstance(),
                CoursesFragment.progressingFragmentNewInstance(),
                CoursesFragment.finishedFragmentNewInstance(),
            )
            // Same rule as the nested pager: four pages give a limit of 3, which keeps every tab
            // alive.
            offscreenPageLimit = data.lastIndex
            adapter = FragmentLazyStatePageAdapter(childFragmentManager, data)
        }
        view!!.findViewById<DslTabLayout>(R.id.mDtlHeritageWithTeachers)
            .setupViewPager(view!!.findViewById(R.id.mVpHeritageWithTeachersContainer))

        // Only the create-course text is routed to onDebouchingClick.
        applyDebouchingClickListener(debouchingClick, view!!.findViewById<TextView>(R.id.mTvCreateCourse))
    }

    override fun initData(arguments: Bundle?) {

    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            // Matches by identity against the view looked up again, so this branch runs only for
            // that exact TextView.
            this.view!!.findViewById<TextView>(R.id.mTvCreateCourse) -> {
                launch {
                    val me = DoctorApi.myInfo.await()
                    // Either a passed certification status or the profile's isAuthDoctor flag is
                    // enough to move on to the service check.
                    val certificationInfo = DoctorCertificationApi.certificationInfo.await()
                    // Status 2: expert certification approved
                    if (certificationInfo.status == Certification.Status.PASSED.intValue || me.isAuthDoctor) {
                        // Type 5: heritage-with-teacher service
                        val service =
                            DoctorConsultationApi.getDoctorServiceList().await().filter {
                                // Only the first service of this type is checked. If none exists,
                                // firstOrNull gives null, the status test fails, and the popup
                                // leading to service management is shown.
                                it.type == Service.Type.HERITAGE_WITH_TEACHERS.intValue
                            }
                        // Status 2: service opened
                        if (service.firstOrNull()?.status == Service.Status.APPROVED.intValue) {
                            // Reached only after the certification check passed and the matching
                            // service is approved.
                            StartCourseActivity.start()
                        } else {
                            // context is null if the fragment was detached while the coroutine was
                            // suspended. In that case no popup is shown.
                            context?.let {
                                PopupViewHelper.showConfirmPopupView(
                                    it,
                                    "您需要开通跟师传承服务"
                                ) {
                                    // Runs only when the popup is confirmed.
                                    ServiceManagementActivity.start()
                                }
                            }
                        }

                    } else {
                        // Same detach guard as above. This popup leads to the certification screen
                        // instead.
                        context?.let {
                            PopupViewHelper.showConfirmPopupView(
                                it,
                                "您需要通过专家认证才可使用该服务"
                            ) {
                                DoctorCertificationActivity.start()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
        }

    override fun initImmersionBar() {
        val barConfig =
            ImmersionBar.with(this)
        // The title bar view is kept clear of the status bar, which is made transparent on the
        // next line.
        barConfig.titleBar(findViewById(R.id.mFlHeritageWithTeachersTitleBar))
        barConfig.transparentStatusBar()
        barConfig.statusBarDarkFont(true)
        barConfig.keyboardEnable(true)
        barConfig.navigationBarEnable(false)
        // None of the settings above take effect until init is called, so it must stay last.
        barConfig.init()

    }
}
