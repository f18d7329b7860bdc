/*
 * Describes one consultation type: its display name, its image-text flag and its GetOpenInfoType.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.GetOpenInfoType

interface IServiceSettings {
    fun getServiceType(): String //咨询类型
    fun isImageTextType(): Boolean //是否是图文咨询
    fun getGetOpenInfoType(): GetOpenInfoType
}
