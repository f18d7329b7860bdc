package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.api.response.HelpArticle
import com.pelvatro.base.network.rxhttp.parser.PageList
import com.pelvatro.base.rxjava.RxJavaBasePageListActivity

import io.reactivex.Observable

class HelpCenterActivity : RxJavaBasePageListActivity<HelpCenterAdapter, HelpCenter>() {
    override fun bindTitle(): CharSequence = "帮助中心"

    override fun getObservable(): Observable<PageList<HelpCenter>> {
        // Nothing is fetched here. The rows come from the list given to start() and are emitted as
        // a single page.
        val helpCenterList = articleList.map { HelpCenter(it.id, it.title) }
        val pageList: PageList<HelpCenter> = PageList()
        pageList.list = helpCenterList.toMutableList()
        return Observable.just(pageList)
    }

    override fun getAdapter(): HelpCenterAdapter = HelpCenterAdapter()

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
    }

    companion object {
        /**
         * start() must set this before the activity reads it; otherwise reading the lateinit
         * throws.
         */
        private lateinit var articleList: List<HelpArticle>

        fun start(articleList: List<HelpArticle>) {
            this.articleList = articleList
            ActivityUtils.startActivity(HelpCenterActivity::class.java)
        }
    }
}
