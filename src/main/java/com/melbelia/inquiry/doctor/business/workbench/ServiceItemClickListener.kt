/*
 * Handles taps on the open, settings, pause and restart buttons inside each row of the service
 * management list. Each tap resolves the row's Service and its Service.Type, fetches the doctor
 * profile in a coroutine tied to the activity, then branches on the tapped view id and then on the
 * type. Image-text, video and voice types, plus free clinic for pause and restart, are gated by a
 * per-type flag on the profile. A denied check shows one fixed message with an empty callback.
 * Changes on the server run in their own coroutine and are followed by activity.againDoBusiness.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.DoctorConsultationApi
import com.melbelia.inquiry.doctor.api.request.OpenService
import com.melbelia.inquiry.doctor.api.response.Service
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.coroutine.launch

/**
 * The activity supplies the row data, the coroutine scope, the host for every popup and
 * againDoBusiness, so this listener keeps no state of its own.
 */
class ServiceItemClickListener(
    private val activity: ServiceManagementActivity
) : OnItemChildClickListener {

    /**
     * The position indexes activity.serviceManagementAdapter.data rather than the adapter
     * argument, so this listener must be attached to that same adapter for the right row to be
     * acted on.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast throws if the item at this position is not a Service.
        val service = activity.serviceManagementAdapter.data[position] as Service
        // find may give null for a type code it does not know. A null type matches none of the
        // named branches below, so it falls to each else branch, or to no action in the settings
        // case.
        val serviceType = Service.Type.find(service.type)
        activity.launch {
            // The profile is fetched on every tap, before the view id is checked, so a tap on a
            // view not listed below still costs one request. The profile's flags decide every
            // permission check that follows.
            val user = DoctorApi.getProfile().await()
            when (view.id) {
                // For the open action, permitted image-text, video and voice types start their
                // settings screen without a service id.
                R.id.mTvServiceManagementOpen -> {
                    when (serviceType) {
                        Service.Type.IMAGE_TEXT -> if (user.canImageTextConsultDrug) ServiceSettingsActivity.imageTextStart() else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        Service.Type.VIDEO -> if (user.canVideoConsultDrug) ServiceSettingsActivity.videoStart() else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        Service.Type.VOICE -> if (user.canAudioConsultDrug) ServiceSettingsActivity.voiceStart() else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        else -> activity.launch {
                            // Every other type, null included, is opened directly with no
                            // permission flag checked. The request type is the type's
                            // openServiceType intValue, or 0 when either is null. For example, a
                            // null serviceType sends OpenService(type = 0).
                            DoctorConsultationApi.openService(OpenService(type = serviceType?.openServiceType?.intValue ?: 0)).await()
                            // This call runs only after the await on openService has returned.
                            activity.againDoBusiness()
                        }
                    }
                }
                // The settings action repeats the open action's three permission checks but passes
                // service.id to the start call. This when has no else, so any other type does
                // nothing.
                R.id.mTvServiceManagementSettings -> {
                    when (serviceType) {
                        Service.Type.IMAGE_TEXT -> if (user.canImageTextConsultDrug) ServiceSettingsActivity.imageTextStart(service.id) else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        Service.Type.VIDEO -> if (user.canVideoConsultDrug) ServiceSettingsActivity.videoStart(service.id) else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        Service.Type.VOICE -> if (user.canAudioConsultDrug) ServiceSettingsActivity.voiceStart(service.id) else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                    }
                }
                // For the pause action, a permitted tap first shows a confirm popup. pauseService
                // runs only from that popup's callback, inside a new coroutine launched on the
                // activity, and againDoBusiness follows its await.
                R.id.mTvServiceManagementPauseService -> {
                    when (serviceType) {
                        Service.Type.IMAGE_TEXT -> if (user.canImageTextConsultDrug) PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u6682\u505c\u8be5\u670d\u52a1") {
                            activity.launch {
                                DoctorConsultationApi.pauseService(service.id).await()
                                activity.againDoBusiness()
                            }
                        } else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        Service.Type.VIDEO -> if (user.canVideoConsultDrug) PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u6682\u505c\u8be5\u670d\u52a1") {
                            activity.launch {
                                DoctorConsultationApi.pauseService(service.id).await()
                                activity.againDoBusiness()
                            }
                        } else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        Service.Type.VOICE -> if (user.canAudioConsultDrug) PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u6682\u505c\u8be5\u670d\u52a1") {
                            activity.launch {
                                DoctorConsultationApi.pauseService(service.id).await()
                                activity.againDoBusiness()
                            }
                        } else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        // The free clinic type is gated by canMasterConsultDrug.
                        Service.Type.FREE_CLINIC_SERVICE -> if (user.canMasterConsultDrug) PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u6682\u505c\u8be5\u670d\u52a1") {
                            activity.launch {
                                DoctorConsultationApi.pauseService(service.id).await()
                                activity.againDoBusiness()
                            }
                        } else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        else -> PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u6682\u505c\u8be5\u670d\u52a1") {
                            // Any remaining type, null included, is confirmed and then paused with
                            // no permission flag checked.
                            activity.launch {
                                DoctorConsultationApi.pauseService(service.id).await()
                                activity.againDoBusiness()
                            }
                        }
                    }
                }
                // The restart action mirrors the pause action branch for branch, calling
                // restartService and checking the same four permission flags.
                R.id.mTvServiceManagementRestartService -> {
                    when (serviceType) {
                        Service.Type.IMAGE_TEXT -> if (user.canImageTextConsultDrug) PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u91cd\u542f\u8be5\u670d\u52a1") {
                            activity.launch {
                                DoctorConsultationApi.restartService(service.id).await()
                                activity.againDoBusiness()
                            }
                        } else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        Service.Type.VIDEO -> if (user.canVideoConsultDrug) PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u6682\u505c\u8be5\u670d\u52a1") {
                            activity.launch {
                                DoctorConsultationApi.restartService(service.id).await()
                                activity.againDoBusiness()
                            }
                        } else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        Service.Type.VOICE -> if (user.canAudioConsultDrug) PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u6682\u505c\u8be5\u670d\u52a1") {
                            activity.launch {
                                DoctorConsultationApi.restartService(service.id).await()
                                activity.againDoBusiness()
                            }
                        } else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        Service.Type.FREE_CLINIC_SERVICE -> if (user.canMasterConsultDrug) PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u6682\u505c\u8be5\u670d\u52a1") {
                            activity.launch {
                                DoctorConsultationApi.restartService(service.id).await()
                                activity.againDoBusiness()
                            }
                        } else PopupViewHelper.showConfirmPopupView(activity, "\u60a8\u6ca1\u6709\u6743\u9650\u8fdb\u884c\u64cd\u4f5c") {}
                        // service type value 5 gets its own restart prompt
                        else -> if (serviceType?.intValue == 5) {
                            // intValue is read through a safe call, so a null serviceType fails
                            // this test and takes the branch below.
                            PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u91cd\u542f\u670d\u52a1") {
                                activity.launch {
                                    DoctorConsultationApi.restartService(service.id).await()
                                    activity.againDoBusiness()
                                }
                            }
                        } else {
                            // All other types, null included, are restarted after confirmation
                            // with no permission flag checked.
                            PopupViewHelper.showConfirmPopupView(activity, "\u662f\u5426\u6682\u505c\u8be5\u670d\u52a1") {
                                activity.launch {
                                    DoctorConsultationApi.restartService(service.id).await()
                                    activity.againDoBusiness()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
