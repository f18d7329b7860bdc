/*
 * Bottom sheet that loads a clinic's logistics companies, shows their names in a wheel picker and
 * hands the chosen company back on confirm. onCreate builds the picker inside the sheet's
 * container, sets up a loading and retry holder, and starts request. request fetches the list in a
 * coroutine tied to lifecycleOwner. Both picker listeners store the company at the wheel index
 * into selectedLogisticsCompany, and confirm refreshes that value before calling confirmBlock.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.billy.android.loading.Gloading
import com.blankj.utilcode.util.ColorUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsIdParam
import com.melbelia.inquiry.doctor.api.logisticsCompanySearchApi
import com.melbelia.inquiry.doctor.api.response.LogisticsCompany
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.ppw_logistics_company.view.*
import kotlinx.coroutines.Job

/**
 * logisticsCompany is the preselected entry and is matched by equality against the fetched list;
 * clinicsId is sent as the search parameter.
 */
class LogisticsCompanyPopupView(
        context: Context,
        private val lifecycleOwner: LifecycleOwner,
        private val logisticsCompany: LogisticsCompany? = null,
        private val clinicsId: String? = "",
        private val cancelBlock: (() -> Unit)? = null,
        private val confirmBlock: ((LogisticsCompany?) -> Unit)? = null
) : BottomPopupView(context), View.OnClickListener {

    override fun getImplLayoutId(): Int = R.layout.ppw_logistics_company

    /**
     * Built in onCreate, so request must not run before then.
     */
    private lateinit var mOptionsPickerView: OptionsPickerView<String>

    private var gloadingHolder: Gloading.Holder? = null

    /**
     * Holds the running fetch so that a retry cancels the previous one before starting again.
     */
    private var getAppListJob: Job? = null

    private fun request() {
        getAppListJob?.cancel()

        getAppListJob = lifecycleOwner.launch(
                onError = {
                    gloadingHolder?.showLoadFailed()
                },
                onStart = {
                    gloadingHolder?.showLoading()
                }
        ) {
            // The list is replaced before setPicker, so listener indexes resolve to the same
            // entries as the names shown.
            logisticsCompanyList = logisticsCompanySearchApi.getCompanyList(ClinicsIdParam(
                    clinicsId
            )).await()

            mOptionsPickerView.setPicker(logisticsCompanyList.map {
                it.name
            })

            // If logisticsCompany is null or absent from the list, indexOfFirst yields -1, and
            // that value is passed on unchanged.
            val currentIndex = logisticsCompanyList.indexOfFirst {
                it == logisticsCompany
            }

            mOptionsPickerView.setSelectOptions(currentIndex)
            mOptionsPickerView.show(false)
            // Loading state is cleared only after the picker has data and is shown; failures go to
            // the onError branch instead.
            gloadingHolder?.showLoadSuccess()
        }
    }

    private var logisticsCompanyList: List<LogisticsCompany> = emptyList()
    /**
     * Stays null until a picker listener fires; it is not seeded from logisticsCompany.
     */
    private var selectedLogisticsCompany: LogisticsCompany? = null

    override fun onCreate() {
        super.onCreate()

        mOptionsPickerView = OptionsPickerBuilder(
                context,
                OnOptionsSelectListener { options1: Int, _: Int, _: Int, _: View? ->
                    logisticsCompanyList.getOrNull(options1)?.let {
                        selectedLogisticsCompany = it
                    }
                })
                .setLayoutRes(R.layout.pickerview_nation,
                        CustomListener {})
                .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1: Int, _: Int, _: Int ->
                    logisticsCompanyList.getOrNull(options1)?.let {
                        selectedLogisticsCompany = it
                    }
                })
                .setDividerColor(ColorUtils.getColor(R.color._dcdde0))
                .setTextColorCenter(ColorUtils.getColor(R.color._323233))
                .setTextColorOut(ColorUtils.getColor(R.color._969799))
                .setContentTextSize(17)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.5f)
                .setDecorView(mFlLogisticsCompanyContainer)
                .setOutSideCancelable(false)
                .build<String>();

        // Retry from the failure view reruns request, which cancels any pending job first.
        gloadingHolder = getGloadingHolder(mFlLogisticsCompanyGloadingHolder).withRetry(Runnable {
            request()
        })

        request()

        applyDebouchingClickListener(
                this,
                mTvLogisticsCompanyConfirm,
                mTvLogisticsCompanyCancel
        )
    }

    override fun onClick(v: View) {
        if (v == mTvLogisticsCompanyCancel) {
            cancelBlock?.invoke()
        } else if (v == mTvLogisticsCompanyConfirm) {
            // Push the wheel's current position to the select listener
            mOptionsPickerView.returnData()
            // Can pass null if no wheel position ever resolved to a company.
            confirmBlock?.invoke(selectedLogisticsCompany)
        }

        // Both buttons dismiss the sheet after their callback.
        dismiss()
    }
}
