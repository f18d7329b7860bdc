/*
 * Shows the doctor's current and past live broadcasts in two two-column grids and decides whether
 * a new broadcast may be started. getAwaitBlock loads both lists from DoctorLiveApi and attaches
 * LivesAdapter instances to currentLiveList and pastLiveList, so later code only changes those
 * lists in place and calls notifyDataSetChanged. Event-bus observers on keys 2028 and 2029 either
 * flag a reload for the next onResume or move the current entry into the past list. The start
 * button checks certification first, then whether a broadcast is still open, before it opens
 * StartLiveActivity.
 */
package com.melbelia.inquiry.doctor.business.live

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.DoctorCertificationApi
import com.melbelia.inquiry.doctor.api.DoctorLiveApi
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.api.response.Live
import com.melbelia.inquiry.doctor.app.autosize.HeightCustomAdapt
import com.melbelia.inquiry.doctor.business.ConversationServiceActivity
import com.melbelia.inquiry.doctor.business.mine.DoctorCertificationActivity
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.suspendedwindow.LiveUtils
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.view.recyclerview.GridSpaceItemDecoration
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.android.synthetic.main.fragment_my_live.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import timber.log.Timber

class MyLiveFragment : CoroutineBaseFragment<Unit>(), HeightCustomAdapt {

    companion object {
        /**
         * The argument bundle is always empty, and initData reads nothing from it.
         */
        fun newInstance(): MyLiveFragment {
            val args = Bundle()
            val fragment = MyLiveFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the latest getCurrentLive response. Both getAwaitBlock and onResume replace it on
     * every fetch.
     */
    private var currentLive = Live()

    /**
     * Stays null until the history request in getAwaitBlock completes. Before that, the 2029
     * observer's ?. calls add or clear nothing.
     */
    var pastLiveList: MutableList<Live>? = null
    /**
     * The same instance is handed to the current-live adapter, so it must be changed in place
     * rather than reassigned for notifyDataSetChanged to show the change.
     */
    private var currentLiveList: MutableList<Live> = mutableListOf()
    override fun bindLayout(): Int = R.layout.fragment_my_live

    override fun initView(savedInstanceState: Bundle?) {
        // Vertical scrolling is turned off so the grid does not scroll by itself; each row holds
        // two items.
        mRvMyLiveCurrentLive.layoutManager =
            object : GridLayoutManager(mRvMyLiveCurrentLive.context, 2) {
                override fun canScrollVertically(): Boolean = false
            }
        mRvMyLiveCurrentLive.addItemDecoration(GridSpaceItemDecoration(pt2px(10f), false))

        mRvMyLivePastLive.layoutManager =
            object : GridLayoutManager(mRvMyLivePastLive.context, 2) {
                override fun canScrollVertically(): Boolean = false
            }
        mRvMyLivePastLive.addItemDecoration(GridSpaceItemDecoration(pt2px(10f), false))

        // Both views send their clicks to onDebouchingClick.
        applyDebouchingClickListener(debouchingClick, tvStartLive, customService)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            tvStartLive -> {
                launch {
                    // The certification info and the doctor info are awaited one after the other
                    // before either check runs.
                    val certificationInfo = DoctorCertificationApi.certificationInfo.await()
                    val myInfo = DoctorApi.myInfo.await()

                    //认证状态为 “审核通过后” or 已认证 可开启直播
                    if ((!myInfo.isAuthDoctor) && (Certification.Status.PASSED != Certification.Status.find(
                            certificationInfo.status
                        ))
                    ) {
                        // Runs only when the doctor is not isAuthDoctor and the status is not
                        // PASSED; for example, isAuthDoctor false with status PASSED skips this
                        // branch. Confirming the popup opens DoctorCertificationActivity, and
                        // return@launch ends the coroutine before the open-live check.
                        context?.also {
                            PopupViewHelper.showConfirmPopupView(
                                context = it,
                                content = "您需要通过专家认证才可使用该服务"
                            ) {
                                DoctorCertificationActivity.start()
                            }
                            return@launch
                        }
                    }

                    // Second gate: a broadcast that is still open blocks a new one with a toast.
                    val openLiveInfo = DoctorLiveApi.getOpenLiveInfo().await()
                    if (openLiveInfo.isLiving){
                        showShortToast("当前直播未结束")
                    }else{
                        StartLiveActivity.start()
                    }
                }


            }

            customService -> {
                ConversationServiceActivity.start()
            }
        }
    }

    override fun initData(arguments: Bundle?) {

    }

    override fun getAwaitBlock(): suspend  CoroutineScope.() -> Unit {
        return {
            // Only a living broadcast is shown in the current grid; otherwise the list is emptied
            // and the start panel llStartLive is shown.
            currentLive = DoctorLiveApi.getCurrentLive().await()
            if (currentLive.isLiving) {
                llStartLive.visibility = View.GONE
                currentLiveList.add(currentLive)
            } else {
                llStartLive.visibility = View.VISIBLE
                currentLiveList.clear()
            }
            mRvMyLiveCurrentLive.adapter?.notifyDataSetChanged()

            // A new adapter over currentLiveList is attached on every run of this block.
            mRvMyLiveCurrentLive.adapter = LivesAdapter(currentLiveList).apply {
                setOnItemClickListener { adapter, view, position ->
                    val live = MMKVHelper.live
                    LiveUtils.remove()
                    LiveActivity.start(live)

                }
            }
            // Only page 1 of the history is loaded. Each item's itemType is set to
            // MY_LIVE_PAST_LIVE before display, and the result is made mutable so the 2029
            // observer can prepend to it and refill it later.
            DoctorLiveApi.getLiveHistory(page = 1).await().map {
                it.apply {
                    itemType = LivesItemType.MY_LIVE_PAST_LIVE.intValue
                }
            }.toMutableList().let {
                pastLiveList = it
                mRvMyLivePastLive.adapter = LivesAdapter(
                    pastLiveList
                )
            }
        }
    }


    /**
     * 初始化沉浸式
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).run {
            // The title bar view is passed to ImmersionBar together with the transparent status
            // bar and dark status-bar font.
            titleBar(findViewById(R.id.mFlMyLiveTitleBar))
            //透明状态栏，不写默认透明色
            transparentStatusBar()
            //设置系统栏模式
            statusBarDarkFont(true)
            keyboardEnable(true)
            navigationBarEnable(false)
            init()
        }
    }

    /**
     * 初始化改变直播间列表的监听
     */
    override fun initEventBus() {
        LiveEventBus.get("2028", Any::class.java)
            .observe(this) {
                Log.e("MyLiveFragment", "开始推流了")
                // Only sets the flag; the reload itself happens in onResume.
                isRefresh = true
            }
        LiveEventBus.get("2029", Any::class.java).observe(this) {
            Timber.tag("MyLiveFragment").e("停止推流了")
            isRefresh = false
            //当前直播结束后移入过去直播列表
            if (currentLiveList.isNotEmpty()) {
                // apply changes each Live in place, so the same objects move to the past list with
                // the past item type. Adding at index 0 puts them first in that list.
                val changeLive =
                    currentLiveList.map { live: Live ->
                        live.apply {
                            itemType = LivesItemType.MY_LIVE_PAST_LIVE.intValue
                        }
                    }.toMutableList()
                val size = changeLive.size
                Log.e("list 的大小：", "${size}的")
                pastLiveList?.addAll(0, changeLive)
                currentLiveList.clear()
                mRvMyLiveCurrentLive.adapter?.notifyDataSetChanged()
                mRvMyLivePastLive.adapter?.notifyDataSetChanged()
                llStartLive.visibility = View.VISIBLE
            } else {
                // With no current entry, waits 2000 ms, then refills pastLiveList in place from
                // history page 1 so the existing adapter shows the new contents.
                launch {
                    delay(2000)
                    DoctorLiveApi.getLiveHistory(page = 1).await().map {
                        it.apply {
                            itemType = LivesItemType.MY_LIVE_PAST_LIVE.intValue
                        }
                    }.toMutableList().let {
                        pastLiveList?.clear()
                        pastLiveList?.addAll(it)
                        mRvMyLivePastLive.adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Set by the 2028 observer and cleared by the 2029 observer and by onResume.
     */
    private var isRefresh = false
    override fun onResume() {
        Log.e("MyLiveFragment", "重启onResume()")

        if (isRefresh) {
            launch {
                // Clears the list before adding so that repeated resumes do not duplicate the
                // entry. Only the current grid is reloaded here.
                currentLive = DoctorLiveApi.getCurrentLive().await()
                if (currentLive.isLiving) {
                    llStartLive.visibility = View.GONE
                    currentLiveList.clear()
                    currentLiveList.add(currentLive)
                } else {
                    llStartLive.visibility = View.VISIBLE
                    currentLiveList.clear()
                }
                mRvMyLiveCurrentLive.adapter?.notifyDataSetChanged()
            }
            // Cleared right after the coroutine is launched, not after its fetch finishes.
            isRefresh = false
        }

        super.onResume()
    }
}
