/*
 * Pins the quick-reply adapter to the plain QUICK_REPLY row type and offers factories for three
 * concrete fragments.
 */
package com.melbelia.inquiry.doctor.business

abstract class QuickRepliesFragment : IQuickRepliesFragment() {

    override val quickRepliesAdapterItemType: QuickRepliesAdapter.ItemType
        get() = QuickRepliesAdapter.ItemType.QUICK_REPLY

    companion object {

        fun commonReplyNewInstance(): CommonReplyFragment {
            return CommonReplyFragment()
        }

        fun diagnosisProblemsNewInstance(): DiagnosisProblemsFragment {
            return DiagnosisProblemsFragment()
        }

        fun conditioningAdviceNewInstance(): ConditioningAdviceFragment {
            return ConditioningAdviceFragment()
        }
    }

    /**
     * The three subclasses differ only in the interface each implements; the item type stays
     * QUICK_REPLY for all of them.
     */
    class CommonReplyFragment : QuickRepliesFragment(), ICommonReply

    class DiagnosisProblemsFragment : QuickRepliesFragment(), IDiagnosisProblems

    class ConditioningAdviceFragment : QuickRepliesFragment(), IConditioningAdvice
}
