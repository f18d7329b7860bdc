/*
 * Shows one category of quick replies as a paged list and lets the user edit, reorder, delete or
 * pick them. Pages come from QuickResponseApi through getAwaitBlock, and each item is tagged with
 * quickRepliesAdapterItemType before the adapter sees it. After that, LiveEventBus events keep the
 * list in step with other screens by reloading it, replacing one row, removing the checked rows or
 * returning the chosen reply. Sort requests are chained through sortJob so that local swaps happen
 * in the order the user chose them. The category values it reads, such as getQuickResListType and
 * aTag, come from inherited members.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.QuickResponseApi
import com.melbelia.inquiry.doctor.api.response.QuickReply
import com.melbelia.inquiry.doctor.business.workbench.QuickReplyDetailsEditActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsActivity
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.value.booleanValue
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.Collections

/**
 * 常用回复设置、诊断问题、调理建议
 * */
abstract class IQuickRepliesFragment : CoroutineBaseListFragment<QuickRepliesAdapter, QuickReply>(),
        OnItemClickListener,
        OnItemChildClickListener,
        IQuickReplies {
    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        mRvRefreshList.apply {
            // The same 20pt inset on all four sides matches the item spacing in getItemDecoration,
            // so the outer margin and the gaps between rows are equal.
            val commonTargetPadding = pt2px(20f)
            setPadding(
                    commonTargetPadding,
                    commonTargetPadding,
                    commonTargetPadding,
                    commonTargetPadding
            )
            // Letting rows draw inside the padding means they scroll through the inset instead of
            // being cut off at its edge.
            clipToPadding = false
        }
    }

    override fun initData(arguments: Bundle?) {
    }

    override fun initEventBus() {
        // Any screen that posts addQuickReplyCompleteTag here makes the whole list load again,
        // because the new item's place in the list is not known locally.
        LiveEventBus.get("9377", String::class.java).observe(this, Observer { event ->
            if (event == addQuickReplyCompleteTag) againDoBusiness()
        })
        LiveEventBus.get("9378", Pair::class.java).observe(this, Observer { event ->
            if (event.first == editQuickReplyCompleteTag) {
                // The second element must be the reply id as a String, or this cast throws.
                val id = event.second as String
                val index = listAdapter.data.indexOfFirst {
                    it.id == id
                }
                // A reply not shown in this list is not fetched at all.
                if (index == -1) return@Observer
                launch {
                    val quickReply = QuickResponseApi.get(id).await()
                    quickReply.itemType = quickRepliesAdapterItemType.intValue
                    // The index is looked up again after the await, because the list may have been
                    // reloaded or trimmed while the request ran.
                    val currentIndex = listAdapter.data.indexOfFirst { it.id == id }
                    if (currentIndex != -1) listAdapter.setData(currentIndex, quickReply)
                }
            }
        })
        LiveEventBus.get("9379", String::class.java).observe(this, Observer { event ->
            if (event == deleteQuickReplyTag) {
                // Deleting acts on the rows checked through checkHelper, and asks for confirmation
                // first.
                val checked = listAdapter.checkHelper.checked
                if (checked.isNullOrEmpty()) {
                    showShortToast("请先选择快捷回复")
                } else PopupViewHelper.showConfirmPopupView(rootView.context, "是否删除所选中快捷回复") {
                    // Only the QuickReply entries among the checked items give ids to the server.
                    val ids = checked.filterIsInstance<QuickReply>().map { it.id }
                    launch {
                        QuickResponseApi.del(ids).await()
                        // The checks are cleared and the rows are removed locally only after the
                        // server delete returns, so a failed call leaves the list unchanged.
                        listAdapter.checkHelper.unCheckAll(listAdapter)
                        listAdapter.data.removeAll(checked)
                        listAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
        // When one reply is single-checked, its content is posted under "2036" and
        // QuickReplySettingsActivity is closed. With nothing checked, the event is ignored.
        LiveEventBus.get("2035", Any::class.java).observe(this, Observer {
            // time counts how many of these events this fragment has received.
            Log.e("Time", (++time).toString())
            if (listAdapter.singlecheckHelper.hasChecked()) {
                LiveEventBusHelper.postEvent("2036", (listAdapter.singlecheckHelper.checked as QuickReply).content)
                ActivityUtils.finishActivity(QuickReplySettingsActivity::class.java)
            }
        })

    }

    private var time: Int = 0

    override fun onDebouchingClick(view: View) {
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        val commonTargetSize = pt2px(20f)
        return DividerDecoration.builder(mRvRefreshList.context).asSpace().size(commonTargetSize).build()
    }

    override fun getAdapter(): QuickRepliesAdapter {
        return QuickRepliesAdapter().apply {
            setOnItemClickListener(this@IQuickRepliesFragment)
            setOnItemChildClickListener(this@IQuickRepliesFragment)
        }
    }

    /**
     * Loads page pageNumber of the current category and sets each item's itemType before returning
     * it, so the adapter can choose a layout for it.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<QuickReply> = {
        QuickResponseApi.getQuickResList(getQuickResListType, pageNumber).await().map {
            it.run {
                itemType = quickRepliesAdapterItemType.intValue
                this
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The id is taken when the click happens, so the actions below follow the reply even if
        // its row moves later.
        val id = listAdapter.data[position].id
        when (view.id) {
            // Each branch builds a fragment from a factory only to read its class name, then
            // compares that name with aTag to choose the matching editor.
            R.id.mTvQuickReplyEdit -> when (aTag) {
                QuickRepliesSettingsFragment.commonReplyNewInstance().javaClass.name -> {
                    QuickReplyDetailsEditActivity.commonReplyStart(id)
                }
                QuickRepliesSettingsFragment.diagnosisProblemsNewInstance().javaClass.name -> {
                    QuickReplyDetailsEditActivity.diagnosisProblemsStart(id)
                }
                QuickRepliesSettingsFragment.conditioningAdviceNewInstance().javaClass.name -> {
                    QuickReplyDetailsEditActivity.conditioningAdviceStart(id)
                }
            }
            R.id.mTvQuickReplySort -> {
                val ppw = XPopup.Builder(view.context)
                        .asBottomList(null, arrayOf("上移", "下移")) { pos, _ ->
                            //position 代表需要交换的item 交换by上下位置
                            val isMoveDown = pos.booleanValue
                            // For example, with position 3, moving down pairs the row with the id
                            // at 4 and moving up pairs it with the id at 2. At either end of the
                            // list, getOrNull makes otherId null.
                            val otherId = if (isMoveDown) listAdapter.data.getOrNull(position + 1)?.id
                            else listAdapter.data.getOrNull(position - 1)?.id
                            // A new sort request waits for any earlier one that has not finished,
                            // so every choice applies its local swap in order.
                            val previousSortJob = sortJob
                            sortJob = launch {
                                previousSortJob?.join()
                                QuickResponseApi.changeSort(id = id, otherId = otherId).await()
                                // The local swap runs only after the server call returns and finds
                                // both rows by id, as the server does. At a list edge the swap
                                // throws and the order is left unchanged.
                                try {
                                    Collections.swap(listAdapter.data, listAdapter.data.indexOfFirst { it.id == id },
                                        listAdapter.data.indexOfFirst { it.id == otherId })
                                    listAdapter.notifyDataSetChanged()
                                } catch (e: IndexOutOfBoundsException) {
                                }
                            }
                        }
                // The bottom list is only built above and does not appear until it is passed to
                // this call.
                PopupViewHelper.show(view.context, ppw)
            }

        }
    }

    /**
     * Holds the most recent sort coroutine, so the next sort can join it before sending its own
     * request.
     */
    var sortJob: Job? = null

}
