/*
 * Quick-reply details with a two-line advice example hint; implementers still provide save.
 */
package com.melbelia.inquiry.doctor.business.workbench

interface IConditioningAdvice : IQuickReplyDetails {
    override val contentHint: String
        get() = "请输入快捷回复\n例：例：服药后请调整作息规律，保持心情愉悦。"
}
