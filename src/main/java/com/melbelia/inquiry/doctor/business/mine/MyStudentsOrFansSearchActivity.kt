/*
 * Search page for students and fans that keeps past queries as one comma-joined string in
 * MMKVHelper.searchHistory. initView splits that string into historyList, which backs the list on
 * screen. Tapping an entry puts it in the input and opens SearchResultActivity. The search button
 * saves a new query into the list and the stored string, then opens the result page. The delete
 * view empties both the list and the stored string.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.android.synthetic.main.activity_my_students_or_fans_search.*
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

class MyStudentsOrFansSearchActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object{
        fun start() {
            ActivityUtils.startActivity(MyStudentsOrFansSearchActivity::class.java)
        }
    }

    private var historyList = mutableListOf<String>()
    override fun bindTitle(): CharSequence = "我的学生/粉丝"

    override fun bindLayout(): Int = R.layout.activity_my_students_or_fans_search

    override fun initData(extras: Bundle?) {}

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    override fun initView(savedInstanceState: Bundle?) {
        //取出历史记录
        val sValue = MMKVHelper.searchHistory
        // Each entry is stored with a comma after it, so "a,b," splits to [a, b, ""]. The last
        // element removed below is that empty tail.
        if (sValue != "") {
            //添加历史记录
            historyList = sValue!!.split(",").toMutableList()
            //去除空数据
            historyList.removeLast()
        }
        rvMyStudentOrFans.run {
            layoutManager = LinearLayoutManager(context)
            adapter = SearchAdapter(historyList).apply {
                // Rows are drawn from historyList, so position indexes straight into it.
                setOnItemClickListener { adapter, view, position ->
                    mEtMyStudentOrFansSearch.setText(historyList[position])
                    SearchResultActivity.start(historyList[position])
                }
            }
        }
        applyDebouchingClickListener(debouchingClick, mTvMyStudentOrFansSearch, viewDeleteHistory)

    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvMyStudentOrFansSearch -> {
                val result = mEtMyStudentOrFansSearch.text?.toString()?.trim()
                Timber.e("输入${result}")
                if (!result.isNullOrEmpty()) {
                    val index = historyList.indexOf(result)
                    Timber.e("index %s", result)
                    //如果历史记录不存在则添加
                    //否则无任何操作
                    if (index == -1 && !result.contains(",")) {
                        historyList.add(result)
                    }
                }
                rvMyStudentOrFans.adapter?.notifyDataSetChanged()
                // The whole list is rewritten each time, so [a, b] becomes "a,b,", keeping the
                // trailing comma that initView strips. This also runs when the query was empty.
                var sValue = ""
                historyList.forEach {
                    sValue = "$sValue$it,"
                }
                MMKVHelper.searchHistory = sValue
                //跳转搜索结果页
                if (!result.isNullOrEmpty()) {
                    SearchResultActivity.start(result)
                }
            }
            viewDeleteHistory -> {
                // Both must be cleared: the list drives the screen now, and the stored string is
                // read the next time the page opens.
                MMKVHelper.searchHistory = ""
                historyList.clear()
                rvMyStudentOrFans.adapter?.notifyDataSetChanged()
            }
        }
    }


}
