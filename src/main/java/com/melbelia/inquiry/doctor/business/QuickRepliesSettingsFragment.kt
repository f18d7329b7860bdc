/*
 * The settings variant of the quick-replies fragment fixes the adapter item type to
 * QUICK_REPLY_SETTINGS. Three nested subclasses each add one interface (ICommonReply,
 * IDiagnosisProblems or IConditioningAdvice), and companion factory functions create them.
 */
package com.melbelia.inquiry.doctor.business

abstract class QuickRepliesSettingsFragment : IQuickRepliesFragment() {

    /**
     * Every nested subclass inherits this value, so they differ only by the interface they add.
     */
    override val quickRepliesAdapterItemType: QuickRepliesAdapter.ItemType
        get() = QuickRepliesAdapter.ItemType.QUICK_REPLY_SETTINGS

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

    class CommonReplyFragment : QuickRepliesSettingsFragment(), ICommonReply

    class DiagnosisProblemsFragment : QuickRepliesSettingsFragment(), IDiagnosisProblems

    class ConditioningAdviceFragment : QuickRepliesSettingsFragment(), IConditioningAdvice
}
