/*
 * Shows a partial-shadow popup that lists five fixed text labels vertically, one row per label.
 * Each row is bound by ConsultMoreAdapter from item_consult_more. No item click handling is
 * attached.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.lxj.xpopup.impl.PartShadowPopupView
import kotlinx.android.synthetic.main.ppw_consult_more.view.*

class ConsultMorePopupView(context: Context) : PartShadowPopupView(context) {

    private var consultMoreAdapter: ConsultMoreAdapter? = null
    private var mutableList: MutableList<String> = mutableListOf()

    override fun getImplLayoutId(): Int = R.layout.ppw_consult_more

    override fun onCreate() {
        super.onCreate()
        mRvConsultMore.layoutManager = LinearLayoutManager(context)
        // The labels are appended to a field, so a second onCreate call would list each of them
        // twice.
        mutableList.add("首页")
        mutableList.add("消息中心")
        mutableList.add("帮助中心")
        mutableList.add("意见反馈")
        mutableList.add("我的")
        consultMoreAdapter = ConsultMoreAdapter(mutableList)
        mRvConsultMore.adapter = consultMoreAdapter
    }

    // The row layout is defaulted, so only the data needs to be passed. convert writes each label
    // into tvMore.
    inner class ConsultMoreAdapter(
        data: MutableList<String>? = null,
        layoutResId: Int = R.layout.item_consult_more
    ) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tvMore, item)
        }
    }
}
