/*
 * Fixes every IServiceSettings member for image-text consultation, so isImageTextType is true and
 * the type is GetOpenInfoType.IMAGE_TEXT.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.GetOpenInfoType

interface IServiceSettingsImageText : IServiceSettings {
    override fun getServiceType() = "图文咨询" //(1)咨询类型
    override fun isImageTextType() = true  //(2)是否是图文咨询
    override fun getGetOpenInfoType() = GetOpenInfoType.IMAGE_TEXT  //(3)图文咨询类型
}
