/*
 * Lets a doctor create or edit the settings of one consultation service: price and duration for
 * the first consultation and, when the service allows it, for a follow-up. The companion starters
 * put an id and a numeric type into the launch bundle. initData reads them back, initView builds
 * the form, and the await block loads the current settings and then the service limits before the
 * save button is shown. On save, the form values are checked against those limits and copied into
 * an OpenService or UpdateService request, chosen by whether an id was passed. The request is then
 * sent, and success posts an event and closes the screen.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorConsultationApi
import com.melbelia.inquiry.doctor.api.request.OpenService
import com.melbelia.inquiry.doctor.api.request.UpdateService
import com.melbelia.inquiry.doctor.api.response.Service
import com.melbelia.inquiry.doctor.api.response.ServiceLimit
import com.melbelia.inquiry.doctor.util.generateSaveTextView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.CashierInputFilter
import com.pelvatro.base.util.LiveEventBusHelper
import kotlinx.android.synthetic.main.activity_service_settings.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 服务设置
 */
abstract class ServiceSettingsActivity : CoroutineBaseTitleActivity<Unit>(), IServiceSettings {

    companion object {
        private const val ID = "id"
        private const val TYPE = "type"

        /**
         * Reified so the target activity class can be given as a type argument; the starters
         * default id to "", which later selects the create path.
         */
        private inline fun <reified T : ServiceSettingsActivity> start(id: String, type: Long) {
            val bundle = Bundle()
            bundle.putString(ID, id)
            bundle.putLong(TYPE, type)
            ActivityUtils.startActivity(bundle, T::class.java)
        }

        /**
         * 图文
         */
        fun imageTextStart(id: String = "") {
            start<ServiceSettingsImageTextActivity>(id, 1)
        }

        /**
         * 语音
         */
        fun voiceStart(id: String = "") {
            start<ServiceSettingsVoiceActivity>(id, 2)
        }

        /**
         * 视频
         */
        fun videoStart(id: String = "") {
            start<ServiceSettingsVideoActivity>(id, 3)
        }

    }

    override fun bindTitle(): CharSequence = "服务设置"

    /**
     * Created in initView and matched by identity in onDebouchingClick.
     */
    private lateinit var mTvSave: TextView

    override fun initData(bundle: Bundle?) {
        bundle?.run {
            getString(ID)?.let {
                id = it
            }
            // getLong returns 0 when TYPE is absent, so type stays 0 unless the activity is
            // launched through one of the starters.
            type = getLong(TYPE)
        }
    }

    /**
     * Empty means there is no existing service, so save sends openService; otherwise updateService
     * is sent with this id.
     */
    private var id: String = ""

    /**
     * Type code from the starter (1 image-text, 2 voice, 3 video); it is copied into
     * openService.type and used to query the service limit.
     */
    private var type: Long = 0

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)

        mTvSave = generateSaveTextView
        // Hidden until the current settings and the service limit have loaded, so save cannot run
        // against a blank Service.
        mTvSave.visibility = View.GONE
        mLlTitleRight.addView(mTvSave)
        val type = "服务类型：${getServiceType()}"
        mTvServiceSettingsType.text = type
        mEtServiceSettingsSittingPrice.filters = arrayOf(CashierInputFilter())
        mEtServiceSettingsFollowUpPrice.filters = arrayOf(CashierInputFilter())
        // Image-text services have no duration, so both minute rows are hidden and save skips the
        // minute checks for them.
        mFlServiceSettingsSittingMinutes.visibility =
            if (isImageTextType()) View.GONE else View.VISIBLE
        mFlServiceSettingsFollowUpMinutes.visibility =
            if (isImageTextType()) View.GONE else View.VISIBLE
        applyDebouchingClickListener(debouchingClick, mTvSave)
    }

    /**
     * Both requests are filled side by side during validation and reused across save attempts;
     * only one of them is sent, chosen by id.
     */
    private var openService = OpenService()

    private var updateService = UpdateService()

    /**
     * 当前服务设置
     */
    private var service = Service()

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so a request is sent
     * only when every checked field passed; values copied into the requests before a later failure
     * stay set for the next attempt.
     */
    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvSave -> {
                //咨询价格
                if (mEtServiceSettingsSittingPrice.text.toString().isEmpty()) {
                    showShortToast("请输入咨询价格")
                    return
                }
                // Unparseable text falls back to 0.0 and is rejected here too; for example "0.00"
                // parses to 0.0 and shows the zero-price toast.
                if ((mEtServiceSettingsSittingPrice.text.toString().toDoubleOrNull()
                        ?: 0.0) == 0.0
                ) {
                    showShortToast("咨询服务价格不可设置为0")
                    return
                }
                // The cap from serviceLimit is applied only when maxPrice is not equal to the
                // unlimited marker string.
                if (!serviceLimit.maxPrice.equals("不限")) {
                    if ((mEtServiceSettingsSittingPrice.text.toString().toDoubleOrNull()
                            ?: 0.0) > serviceLimit.maxPrice
                    ) {
                        showShortToast("咨询服务价格不可设置高于${serviceLimit.maxPrice}")
                        return
                    }
                }
                openService.treatedPrice = mEtServiceSettingsSittingPrice.text.toString().toDouble()
                updateService.treatedPrice =
                    mEtServiceSettingsSittingPrice.text.toString().toDouble()

                if (!isImageTextType()) {
                    //咨询时长
                    if (mEtServiceSettingsSittingMinutes.text.toString().isEmpty()) {
                        showShortToast("请输入咨询分钟数")
                        return
                    }
                    val minute = mEtServiceSettingsSittingMinutes.text.toString().toIntOrNull() ?: 0
                    if (minute == 0) {
                        showShortToast("咨询分钟数不可设置为0")
                        return
                    }
                    // A maxMinute of 0 means there is no cap; with maxMinute 20, an input of 30 is
                    // rejected and 20 is accepted.
                    if (serviceLimit.maxMinute != 0) {
                        if (minute > serviceLimit.maxMinute) {
                            showShortToast("咨询分钟数不可高于${serviceLimit.maxMinute}分钟")
                            return
                        }
                    }
                    openService.treatedMinuteUnit = minute
                    updateService.treatedMinuteUnit = minute
                }
                // Follow-up fields are checked and copied only when the loaded service allows
                // re-consultation, which matches the visibility set in the await block; otherwise
                // the retreated fields are not touched here.
                if (service.canReConsult) {
                    //复询价格
                    if (mEtServiceSettingsFollowUpPrice.text.toString().isEmpty()) {
                        showShortToast("请输入复询价格")
                        return
                    }
                    if ((mEtServiceSettingsFollowUpPrice.text.toString().toDoubleOrNull()
                            ?: 0.0) == 0.0
                    ) {
                        showShortToast("复询服务价格不可设置为0")
                        return
                    }
                    // As with the minute limits, 0.0 here and 0 for maxReconsultMinute turn the
                    // follow-up cap off.
                    if (serviceLimit.maxReconsultPrice != 0.0) {
                        if ((mEtServiceSettingsFollowUpPrice.text.toString().toDoubleOrNull() ?: 0.0) > serviceLimit.maxReconsultPrice
                        ) {
                            showShortToast("复询服务价格不可高于${serviceLimit.maxReconsultPrice}")
                            return
                        }
                    }
                    openService.retreatedPrice =
                        mEtServiceSettingsFollowUpPrice.text.toString().toDouble()
                    updateService.retreatedPrice =
                        mEtServiceSettingsFollowUpPrice.text.toString().toDouble()
                    if (!isImageTextType()) {
                        //复询时长
                        if (mEtServiceSettingsFollowUpMinutes.text.toString().isEmpty()) {
                            showShortToast("请输入复询分钟数")
                            return
                        }
                        val minute =
                            mEtServiceSettingsFollowUpMinutes.text.toString().toIntOrNull() ?: 0
                        if (minute == 0) {
                            showShortToast("复询分钟数不可设置为0")
                            return
                        }
                        if (serviceLimit.maxReconsultMinute != 0) {
                            if (minute > serviceLimit.maxReconsultMinute) {
                                showShortToast("复询分钟数不可高于${serviceLimit.maxReconsultMinute}分钟")
                                return
                            }
                        }
                        openService.retreatedMinuteUnit = minute
                        updateService.retreatedMinuteUnit = minute
                    }
                    openService.type = type.toInt()
                }

                openService.type = type.toInt()
                // Runs in the activity's coroutine scope; the toast, the event and finish happen
                // only after the chosen request's await returns.
                launch {
                    if (id.isEmpty()) {
                        DoctorConsultationApi.openService(openService).await()
                    } else {
                        updateService.id = id
                        DoctorConsultationApi.updateService(updateService).await()
                    }
                    showShortToast("设置成功")
                    // Notifies listeners registered on this event key before the screen closes.
                    LiveEventBusHelper.postEvent("9363")
                    finish()
                }

            }
            else -> {
                //ignore
            }
        }
    }

    /**
     * 初始化服务设置
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        service=DoctorConsultationApi.getOpenInfo(getGetOpenInfoType()).await()
        if (service.treatedPrice != 0.0) {
            // The form is prefilled only when a price is already set; a treatedPrice of 0.0 counts
            // as no existing settings and leaves every field empty.
            mEtServiceSettingsSittingPrice.setText(service.treatedPrice.toString())
            mEtServiceSettingsSittingMinutes.setText(service.treatedMinuteUnit.toString())
            mEtServiceSettingsFollowUpPrice.setText(service.retreatedPrice.toString())
            mEtServiceSettingsFollowUpMinutes.setText(service.retreatedMinuteUnit.toString())
        }
        mLlServiceSettingsFollowUp.visibility = if (service.canReConsult) View.VISIBLE else View.GONE
        getServiceLimit { mTvSave.visibility = View.VISIBLE }
        Unit
    }

    private var job: Job? = null

    /**
     * 服务限制
     */
    private lateinit var serviceLimit: ServiceLimit
    /**
     * 获取服务限制
     */
    private fun getServiceLimit(block: () -> Unit) {
        // Cancels any earlier limit request, so only the latest one assigns serviceLimit and runs
        // its block.
        job?.cancel()
        job = launch {
            // serviceLimit is lateinit and is read on save, so the save button must stay hidden
            // until block runs after this assignment.
            serviceLimit = DoctorConsultationApi.getServiceLimit(type).await()
            block()
        }
    }


    override fun bindLayout(): Int = R.layout.activity_service_settings
}
