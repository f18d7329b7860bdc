/*
 * Shows a pharmacy screen whose body depends on whether the doctor has any clinics: the outer
 * fragment loads the clinic list and places one of two child fragments in its container. Both
 * children share ContainerFragment, which differ only in layout and route taps on three service
 * tiles. Each tap first checks the doctor's certification and doctor status, then opens the online
 * mall, the Chinese medicine mall or the preparation pharmacy. The isPush flag travels from the
 * outer fragment's arguments into each child's arguments and then into every activity it starts.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.DoctorCertificationApi
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.business.mine.BindingClinicActivity
import com.melbelia.inquiry.doctor.business.mine.DoctorCertificationActivity
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.launch
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import kotlinx.android.synthetic.main.fragment_pharmacy.*
import kotlinx.android.synthetic.main.fragment_pharmacy_normal.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class PharmacyFragment : CoroutineBaseFragment<Unit>() {

    interface IContainer {
        @LayoutRes
        fun getBindLayout(): Int
    }

    /**
     * Gets its layout through IContainer, so each concrete subclass also mixes in an interface
     * that supplies getBindLayout.
     */
    abstract class ContainerFragment : CoroutineBaseFragment<Unit>(), IContainer {

        companion object {

            /**
             * Both factories store isPush under this key and initData reads it back, falling back
             * to false when the key or the arguments are missing.
             */
            private const val IS_PUSH = "isPush"
            fun normalNewInstance(isPush: Boolean): NormalFragment {
                val bundle = Bundle().apply {
                    putBoolean(IS_PUSH, isPush)
                }
                return NormalFragment().apply {
                    arguments = bundle
                }
            }

            fun emptyClinicNewInstance(isPush: Boolean): EmptyClinicFragment {
                val bundle = Bundle().apply {
                    putBoolean(IS_PUSH, isPush)
                }
                return EmptyClinicFragment().apply {
                    arguments = bundle
                }
            }

        }

        private var isPush = false

        /**
         * Kept so a repeated tap on the preparation pharmacy tile cancels the pending clinic
         * request first, leaving only the latest request able to start an activity or show a
         * picker.
         */
        private var getMyClinicsListJob: Job? = null

        override fun initData(arguments: Bundle?) {
            arguments?.let { isPush = it.getBoolean(IS_PUSH, false) }
        }


        override fun initView(savedInstanceState: Bundle?) {
            // All three tiles go to onDebouchingClick, which branches on the clicked view.
            applyDebouchingClickListener(debouchingClick,
                    mFlPharmacyOnlineShoppingMall, mFlPharmacyChineseMedicine, mFlPharmacyPreparationPharmacy
            )
        }

        override fun bindLayout(): Int {
            return getBindLayout()
        }

        /**
         * Nothing to load here: the outer fragment has already fetched the clinic list before
         * creating this child.
         */
        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
            = {

            }

        override fun onDebouchingClick(view: View) {
            launch {
                // The two requests are awaited one after the other. The tap is blocked only when
                // the user is not an authorised doctor and the certification status does not map
                // to PASSED; meeting either condition lets it through.
                val certification = DoctorCertificationApi.certificationInfo.await()
                val user = DoctorApi.myInfo.await()
                // Doctors without a passed certification are asked to certify before using these services
                if (!user.isAuthDoctor && Certification.Status.PASSED != Certification.Status.find(certification.status)) {
                    context?.let { context ->
                        PopupViewHelper.showConfirmPopupView(context, "您需要通过专家认证才可使用该服务") {
                            DoctorCertificationActivity.start()
                        }
                        // Ends the whole launch block, so no tile action runs once the
                        // certification popup is shown.
                        return@launch
                    }
                }
                when (view) {
                    mFlPharmacyOnlineShoppingMall -> OnlineShoppingMallActivity.start(isPush)
                    mFlPharmacyChineseMedicine -> ChineseMedicineMallActivity.start(isPush)
                    mFlPharmacyPreparationPharmacy -> {
                        getMyClinicsListJob?.cancel()
                        getMyClinicsListJob = launch {
                            val clinics = ClinicsApi.myClinicsList.await()
                            // Zero clinics opens clinic binding, exactly one opens the preparation
                            // pharmacy for that clinic directly, and two or more show a bottom
                            // list to choose from.
                            when {
                                clinics.isEmpty() -> {
                                    BindingClinicActivity.start()
                                }
                                clinics.size == 1 -> PreparationPharmacyActivity.start(clinics[0].id, isPush)
                                else -> {
                                    val names = clinics.map { it.name }.toTypedArray()
                                    // The list position indexes clinics directly because names was
                                    // mapped from clinics in the same order.
                                    val ppw = XPopup.Builder(context).asBottomList(null, names,
                                            OnSelectListener { position, _ ->
                                                PreparationPharmacyActivity.start(clinics[position].id, isPush)
                                            })
                                    PopupViewHelper.show(ppw.context, ppw)
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    interface INormal : IContainer {
        /**
         * Default interface method; NormalFragment gets this layout just by mixing in INormal, and
         * EmptyClinicFragment gets its layout from IEmptyClinic the same way.
         */
        override fun getBindLayout() = R.layout.fragment_pharmacy_normal
    }

    class NormalFragment : ContainerFragment(), INormal

    interface IEmptyClinic : IContainer {
        override fun getBindLayout() = R.layout.fragment_pharmacy_empty_clinic
    }

    class EmptyClinicFragment : ContainerFragment(), IEmptyClinic

    companion object {
        private const val IS_PUSH = "isPush"

        fun newInstance(isPush: Boolean): PharmacyFragment {
            val bundle = Bundle().apply {
                putBoolean(IS_PUSH, isPush)
            }
            return PharmacyFragment().apply {
                arguments = bundle
            }
        }
    }


    /**
     * Read from arguments in initData and handed to whichever child fragment getAwaitBlock
     * creates.
     */
    private var isPush = false

    override fun initData(arguments: Bundle?) {
        arguments?.let { isPush = it.getBoolean(IS_PUSH, false) }
    }

    override fun getEnableRepeatDoBusiness(): Boolean
        = true

    override fun initImmersionBar() {
        // The title view is padded below the transparent status bar, whose icons are drawn dark.
        ImmersionBar.with(this)
                .titleBar(mFlPharmacyTitle)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .navigationBarEnable(false)
                .init()
    }


    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * The child is chosen from the clinic count: for example, an empty list yields the
     * empty-clinic layout, while a list of two yields the normal layout. Replacing it in the
     * container swaps out any child added earlier.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            val clinics = ClinicsApi.myClinicsList.await()
            val fragment = if (clinics.isEmpty()) ContainerFragment.emptyClinicNewInstance(isPush) else ContainerFragment.normalNewInstance(isPush)
            FragmentUtils.replace(childFragmentManager, fragment, R.id.mFlPharmacyContainer)
        }

    override fun bindLayout(): Int {
        return R.layout.fragment_pharmacy
    }

    /**
     * Empty because the outer layout has no tiles of its own; taps are handled in the child
     * fragments.
     */
    override fun onDebouchingClick(view: View) {

    }


}
