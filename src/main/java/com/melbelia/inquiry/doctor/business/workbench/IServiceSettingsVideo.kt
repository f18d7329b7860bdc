/*
 * Fixes every IServiceSettings member for video consultation, with isImageTextType false and
 * GetOpenInfoType.VIDEO.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.GetOpenInfoType

interface IServiceSettingsVideo : IServiceSettings {
    override fun getServiceType() = "视频咨询" //(1)咨询类型
    override fun isImageTextType() = false  //(2)是否是图文咨询
    override fun getGetOpenInfoType() = GetOpenInfoType.VIDEO  //(3)视频咨询类型
}
