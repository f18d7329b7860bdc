/*
 * Keeps a quick drug order list in step with the server by reacting to bus events and to clicks on
 * a row's child views. Bus events re-run againDoBusiness after an add, refresh one row after an
 * edit, delete the checked rows after a confirmation, and answer a position query with an order
 * id. An edit click opens a details screen chosen by aTag. A sort click shows a two-option bottom
 * list, calls changeSort, then swaps the two rows locally. getAdapter registers this fragment as
 * the child click listener, which is what routes clicks to onItemChildClick.
 */
package com.melbelia.inquiry.doctor.business

import android.view.View
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.QuickMedicineListApi
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsActivity
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.value.booleanValue
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import kotlinx.coroutines.Job
import timber.log.Timber
import java.util.Collections

/**
 * 快捷方单设置：1.添加 2.编辑 3.排序 4删除
 * */
abstract class QuickDrugOrderSettingsFragment : QuickDrugOrdersFragment(), IQuickDrugOrderSettings,
    OnItemChildClickListener {

    /**
     * 接收添加\编辑成功的通知
     * */
    override fun initEventBus() {
        // Strings other than addQuickDrugOrderCompleteTag posted on this channel are ignored.
        LiveEventBus.get("9384", String::class.java).observe(this, Observer {
            if (it == addQuickDrugOrderCompleteTag) {
                againDoBusiness()
            }
        })
        LiveEventBus.get("9385", Pair::class.java).observe(this, Observer {
            Timber.e("收到了更新通知")
            // The pair carries the tag first and the edited order's id second, and both are cast,
            // so a sender must post strings in both slots.
            if (it.first as String == editQuickDrugOrderCompleteTag) {
                val id = it.second as String
                Timber.e("收到了更新通知 %s", id)
                val index = listAdapter.data.indexOfFirst { it.id == id }
                Timber.e("收到了更新通知 %s", index)
                // An id that is not in the current list means the edited order isn't shown here,
                // so no request is made.
                if (index == -1) return@Observer
                launch {
                    val result =
                        QuickMedicineListApi.getQuickMedicineItem(id).await()
                    //添加数据类型
                    result.itemType = quickDrugOrdersAdapterItemType.intValue
                    // The index is looked up again after the await because the list may have
                    // changed while the request ran: if a delete removed an earlier row, index 3
                    // becomes 2.
                    val currentIndex = listAdapter.data.indexOfFirst { it.id == id }
                    if (currentIndex != -1) listAdapter.setData(currentIndex, result)
                }
            }
        })
        LiveEventBus.get("9386", String::class.java).observe(this, Observer {
            if (it == deleteQuickDrugOrderTag) {
                //删除所有选中的
                val checked = listAdapter.multiCheckHelper.checked
                // With nothing checked, a toast is shown and no confirmation appears.
                if (checked.isNullOrEmpty()) {
                    showShortToast("请先选中快捷方单")
                    return@Observer
                }
                PopupViewHelper.showConfirmPopupView(rootView.context, "是否删除所选中快捷方单") {
                    // The ids are built only when the user confirms, and only QuickDrugOrder
                    // entries contribute one.
                    val ids = checked.filterIsInstance<QuickDrugOrder>().map { it.id }
                    launch {
                        QuickMedicineListApi.del(ids).await()
                        // Checks and rows change only after del returns; if the await throws, the
                        // lines below don't run and the list stays as it was.
                        listAdapter.multiCheckHelper.unCheckAll(listAdapter)
                        listAdapter.data.removeAll(checked)
                        listAdapter.notifyDataSetChanged()
                    }
                }
            }
        })

        // 根据选中位置回传对应方单的id，未选中时回传-1
        LiveEventBus.get("2023", Int::class.java).observe(this, Observer {
            launch {
                // An empty list sends no reply at all, and -1 is passed straight through. Any
                // other value is read as a row index, so 2 replies with the third row's id
                // converted to Int.
                if (listAdapter.data.size == 0) {
                    return@launch
                } else if (it == -1) {
                    LiveEventBusHelper.postEvent("2024", -1)
                } else {
                    LiveEventBusHelper.postEvent(
                        "2024",
                        listAdapter.data[it].id.toInt()
                    )
                }
            }
        })

    }

    override fun getAdapter(): QuickDrugOrdersAdapter {
        // The base adapter is reused, and only the child click listener is added to it.
        return super.getAdapter().apply {
            setOnItemChildClickListener(this@QuickDrugOrderSettingsFragment)
        }
    }

    /**
     * 处理adapter中单item子View的点击事件
     * */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The id is read before branching, so both the edit path and the sort path act on the row
        // that was clicked.
        val id = listAdapter.data[position].id
        when (view.id) {
            R.id.mTvQuickDrugOrderEdit -> {
                //编辑
                Timber.e("点击列表中的编辑")
                // aTag is compared with the class names of three settings subclasses; a value that
                // matches none of them does nothing.
                when (aTag) {
                    QuickDrugOrderOnlineShoppingMallSettingsFragment::class.java.name -> {
                        QuickDrugOrderDetailsActivity.editOnlineShoppingMall(id)
                    }
                    QuickDrugOrderChineseMedicineMallSettingsFragment::class.java.name -> {
                        QuickDrugOrderDetailsActivity.editChineseMedicineMall(id)
                    }
                    QuickDrugOrderPreparationPharmacySettingsFragment::class.java.name -> {
                        QuickDrugOrderDetailsActivity.editPreparationPharmacy(id)
                    }
                }
            }
            R.id.mTvQuickDrugOrderSort -> {
                //排序
                val context = view.context
                val ppw = XPopup.Builder(context)
                    .asBottomList(null,
                        arrayOf("上移", "下移"),
                        OnSelectListener { position1, _ ->
                            val isMoveDown = position1.booleanValue
                            // Whatever flag booleanValue gives for the chosen index decides the
                            // direction: true takes the next row, and anything else takes the
                            // previous one.
                            val otherId = when (isMoveDown) {
                                true -> {
                                    //向下
                                    listAdapter.data.getOrNull(position + 1)?.id
                                }
                                else -> {
                                    //向上
                                    listAdapter.data.getOrNull(position - 1)?.id
                                }
                            }
                            // Choosing again waits for the pending sort coroutine, so every
                            // choice applies its local swap in order.
                            val previousSortJob = sortJob
                            sortJob = launch {
                                previousSortJob?.join()
                                QuickMedicineListApi.changeSort(
                                    id,
                                    otherId
                                ).await()
                                // The local swap runs only after changeSort returns and finds both
                                // rows by id, as the server does, so the list follows the server's
                                // order. For the first item moved up or the last moved down,
                                // otherId is null and the swap throws, leaving the list unchanged.
                                try {
                                    // Both indexes are looked up by id at swap time rather than
                                    // taken from the clicked position.
                                    Collections.swap(
                                        listAdapter.data,
                                        listAdapter.data.indexOfFirst { it.id == id },
                                        listAdapter.data.indexOfFirst { it.id == otherId }
                                    )
                                    listAdapter.notifyDataSetChanged()
                                } catch (e: IndexOutOfBoundsException) {
                                    // 首项上移或末项下移时忽略
                                }
                            }
                        })
                PopupViewHelper.show(context, ppw)
            }
        }
    }

    /**
     * Holds the most recent sort coroutine. It is null until the first sort choice and is not
     * cleared afterwards.
     */
    var sortJob: Job? = null
}
