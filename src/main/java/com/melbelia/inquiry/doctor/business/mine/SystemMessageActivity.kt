/*
 * Shows system messages that the caller hands over instead of loading them from the network.
 * start() stores the list in the launch Bundle, and initData reads it back into messageList.
 * getObservable then maps each entry into one PageList, which the paging base class passes to
 * SystemMessageAdapter.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.api.response.Message
import com.pelvatro.base.network.rxhttp.parser.PageList
import com.pelvatro.base.rxjava.RxJavaBasePageListActivity
import com.pelvatro.base.util.pt2px

import io.reactivex.Observable

/**
 * The list arrives in the Intent extras that start() fills.
 */
class SystemMessageActivity : RxJavaBasePageListActivity<SystemMessageAdapter, SystemMessage>() {
    /**
     * Stays empty if the extra is missing or is not a List, so the page then shows no rows.
     */
    private var messageList: List<Message> = listOf()

    companion object {
        private const val MESSAGE_LIST = "messageList"
        fun start(messageList: List<Message>) {
            // Copied into an ArrayList because putSerializable needs a Serializable, and the List
            // interface alone does not guarantee one.
            ActivityUtils.startActivity(Bundle().apply { putSerializable(MESSAGE_LIST, ArrayList(messageList)) }, SystemMessageActivity::class.java)
        }
    }

    override fun bindTitle() = "系统消息"

    override fun getLayoutManager() = LinearLayoutManager(this)

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView.clipToPadding = false
        // With clipToPadding off, rows scroll through the 20pt top gap instead of being clipped at
        // its edge.
        recyclerView.setPadding(0, pt2px(20f), 0, 0)
    }

    @Suppress("UNCHECKED_CAST")
    override fun initData(extras: Bundle?) {
        (extras?.getSerializable(MESSAGE_LIST) as? List<Message>)?.let { messageList = it }
    }

    override fun getAdapter() = SystemMessageAdapter()

    override fun getObservable(): Observable<PageList<SystemMessage>> {
        return Observable.just(PageList<SystemMessage>()
                .apply { list = messageList.map { SystemMessage(it.id, it.title, it.pushTime, it.isRead) }.toMutableList() })
    }

    override fun onDebouchingClick(view: View) {}
}
