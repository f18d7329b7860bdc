/*
 * Quick-reply details with a multi-line example hint; implementers still provide save.
 */
package com.melbelia.inquiry.doctor.business.workbench

interface ICommonReply : IQuickReplyDetails {
    override val contentHint: String
        get() = "请输入快捷回复\n例：有什么症状，及时跟我交流，用药后回来复诊"
}
