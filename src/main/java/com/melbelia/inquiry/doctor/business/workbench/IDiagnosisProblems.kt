/*
 * Quick-reply details with a two-line example hint; implementers still provide save.
 */
package com.melbelia.inquiry.doctor.business.workbench

interface IDiagnosisProblems : IQuickReplyDetails {
    override val contentHint: String
        get() = "请输入快捷回复\n例：好的我看看，请稍等。请拍一张您的舌像发我，自然光下勿修饰。"
}
