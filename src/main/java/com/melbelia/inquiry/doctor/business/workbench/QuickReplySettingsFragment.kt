/*
 * Hosts one quick reply list inside a shared settings screen and routes that screen's buttons. The
 * abstract base places the child from getFragment() into the container during initView. Each
 * nested subclass chooses between a pick-to-send list and an editable settings list, and opens its
 * own details screen from add(). The mode comes from a companion flag that commonReplyNewInstance
 * writes and every instance reads, so it must be set before the view is built. In pick mode,
 * delete and add are hidden and only send is shown.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.QuickRepliesFragment
import com.melbelia.inquiry.doctor.business.QuickRepliesSettingsFragment
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.util.LiveEventBusHelper
import kotlinx.android.synthetic.main.fragment_quick_reply_settings.*
import kotlinx.coroutines.CoroutineScope

abstract class QuickReplySettingsFragment: CoroutineBaseFragment<Unit>(), IQuickReplySettings{


    companion object {
        /**
         * 是否选择
         */
        private var isChooseReply = false

        fun commonReplyNewInstance(isChooseReply: Boolean): CommonReplyFragment {
            QuickReplySettingsFragment.isChooseReply = isChooseReply
            return CommonReplyFragment()
        }

        fun diagnosisProblemsNewInstance(): DiagnosisProblemsFragment {
            return DiagnosisProblemsFragment()
        }

        fun conditioningAdviceNewInstance(): ConditioningAdviceFragment {
            return ConditioningAdviceFragment()
        }
    }



    override fun initView(savedInstanceState: Bundle?) {
        // Uses childFragmentManager, so the inner list belongs to this fragment. Replace drops any
        // child already in the container.
        FragmentUtils.replace(childFragmentManager,getFragment(),R.id.mFlQuickReplySettingsContainer)

        // The flag is read when the view is created, so a later commonReplyNewInstance call with a
        // different value changes which buttons any newly built subclass shows.
        if (isChooseReply){
            mTvQuickReplySettingsDelete.visibility=View.GONE
            mTvQuickReplySettingsAdd.visibility=View.GONE
            mTvQuickReplySend.visibility= View.VISIBLE
        }
        // All three views share onDebouchingClick, which tells them apart by identity.
        applyDebouchingClickListener(debouchingClick, mTvQuickReplySettingsDelete, mTvQuickReplySettingsAdd,mTvQuickReplySend)

    }

    override fun onDebouchingClick(view: View) {
        when(view){
            mTvQuickReplySettingsDelete->{
                // Delete is posted as an event tagged with aTag rather than handled here.
                // Send below posts "2035" with no payload.
                LiveEventBusHelper.postEvent("9379", aTag)
            }
            mTvQuickReplySettingsAdd->{
                add()
            }
            mTvQuickReplySend->{
                LiveEventBusHelper.postEvent("2035")
            }
        }
    }

    /**
     * Common replies, the only variant whose factory sets the mode flag.
     */
    class CommonReplyFragment: QuickReplySettingsFragment() {
        override fun getFragment(): Fragment {
            return if (isChooseReply)
                QuickRepliesFragment.commonReplyNewInstance()
            else
                QuickRepliesSettingsFragment.commonReplyNewInstance()
        }
        override fun add() {
            QuickReplyDetailsActivity.commonReplyStart()
        }

    }
    /**
     * Diagnosis problems. Its factory leaves the mode flag as it was, so it follows the last
     * commonReplyNewInstance call.
     */
    class DiagnosisProblemsFragment: QuickReplySettingsFragment(){
        override fun getFragment(): Fragment {
            return if (isChooseReply)
                QuickRepliesFragment.diagnosisProblemsNewInstance()
            else
                QuickRepliesSettingsFragment.diagnosisProblemsNewInstance()
        }
        override fun add() {
            QuickReplyDetailsActivity.diagnosisProblemsStart()
        }

    }

    /**
     * Conditioning advice, which also takes its mode from the last commonReplyNewInstance call.
     */
    class ConditioningAdviceFragment: QuickReplySettingsFragment(){
        override fun getFragment(): Fragment {
            return if (isChooseReply)
                QuickRepliesFragment.conditioningAdviceNewInstance()
            else
                QuickRepliesSettingsFragment.conditioningAdviceNewInstance()
        }
        override fun add() {
            QuickReplyDetailsActivity.conditioningAdviceStart()
        }

    }

    override fun initData(arguments: Bundle?) {

    }

    override fun bindLayout(): Int {
        return R.layout.fragment_quick_reply_settings
    }

    /**
     * Empty suspend block: nothing is loaded up front, because the content comes from the child
     * list.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {}
    }
}
