/*
 * Hosts a clinic list filter bar in which a city picker and a "comprehensive sorting" option both
 * edit one shared GetDoctorClinicsList request. Each edit broadcasts the request on the "9361"
 * event, paired with aTag, so whichever fragment sits in the container can reload. Incoming "9362"
 * events whose tag matches getClinicSearchCompleteTag replace that shared request, so later city
 * changes build on it. initView must run before any clicks, since it creates the popup and
 * registers the click handler.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.GetDoctorClinicsList
import com.melbelia.inquiry.doctor.view.ppw.CityPickerPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.util.LiveEventBusHelper
import kotlinx.android.synthetic.main.fragment_binding_clinics.*
import kotlinx.coroutines.CoroutineScope

/**
 * 入驻医院筛选
 */
abstract class BindingClinicsFragment : CoroutineBaseFragment<Unit>(), IBindingClinics {
    companion object {
        fun bindingClinicNewInstance() = BindingClinicFragment()
        fun clinicSearchNewInstance() = ClinicSearchFragment()
    }

    /**
     * Created in initView. Reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var cityPickerPopupView: CityPickerPopupView

    /**
     * The one request object that both filters mutate and repost.
     */
    private var doctorClinicsList = GetDoctorClinicsList()

    override fun initView(savedInstanceState: Bundle?) {
        cityPickerPopupView = CityPickerPopupView(rootView.context, this) {
            mTvBindingClinicsCity.text = it.name
            // Only the city is replaced. Any other fields already set on the request are kept.
            doctorClinicsList.city = GetDoctorClinicsList.City(
                it.id
            )
            LiveEventBusHelper.postEvent("9361", aTag to doctorClinicsList)
        }
        // The replace call removes whatever fragment is already in the container rather than
        // stacking another one.
        FragmentUtils.replace(
            childFragmentManager, fragment,
            R.id.mFlBindingClinicsContainer
        )
        // All three views route to onDebouchingClick through one debounced listener.
        applyDebouchingClickListener(
            debouchingClick,
            mLlBindingClinicsComprehensiveSorting,
            mLlBindingClinicsCity,
            mViewBindingClinicsCity
        )
    }

    override fun initEventBus() {
        LiveEventBusHelper.observe<Pair<String, GetDoctorClinicsList>>(
            "9362",
            this
        ) {
            // Pairs carrying any other tag are ignored.
            if (it.first == getClinicSearchCompleteTag()) {
                doctorClinicsList = it.second
            }
        }

    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mLlBindingClinicsComprehensiveSorting -> {
                // Clearing the city to null removes the city filter and its label before the same
                // request is reposted.
                doctorClinicsList.city = null
                mTvBindingClinicsCity.text = null
                LiveEventBusHelper.postEvent("9361", aTag to doctorClinicsList)
            }

            mLlBindingClinicsCity,
            mViewBindingClinicsCity -> {
                PopupViewHelper.show(view.context, cityPickerPopupView, mLlBindingClinicsCity)
            }
        }
    }

    override fun initData(arguments: Bundle?) {

    }

    override fun bindLayout(): Int {
        return R.layout.fragment_binding_clinics
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {

        }
    }
}
