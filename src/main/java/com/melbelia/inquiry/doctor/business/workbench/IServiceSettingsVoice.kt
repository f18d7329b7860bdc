/*
 * Fixes every IServiceSettings member for voice consultation, with isImageTextType false and
 * GetOpenInfoType.VOICE.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.GetOpenInfoType

interface IServiceSettingsVoice : IServiceSettings {
    override fun getServiceType() = "语音咨询"//(1)咨询类型
    override fun isImageTextType() = false  //(2)是否图文咨询
    override fun getGetOpenInfoType() = GetOpenInfoType.VOICE  //(3)语音咨询类型
}
