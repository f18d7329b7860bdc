/*
 * Holds review outcome text, and each field defaults to empty.
 */
package com.melbelia.inquiry.doctor.api.response

data class ReviewResult(
    //平台客服电话部分
    var platformPhone: String = "",
    //审核时间部分
    var auditTime: String = "",
    //驳回理由
    var refuseReason: String = ""
)
