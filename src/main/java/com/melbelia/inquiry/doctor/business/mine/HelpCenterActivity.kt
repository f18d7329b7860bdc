/*
 * Lists help-article titles without any network call. start() puts the articles into the extras,
 * initData reads them into articleList, and getObservable turns them into HelpCenter rows. Those
 * rows go out in one PageList that is emitted immediately. Tapping a row is handled by
 * HelpCenterAdapter.
 */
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
        // Relies on initData having filled articleList first; if it has not, the page is empty.
        val helpCenterList = articleList.map { HelpCenter(it.id, it.title) }
        val pageList: PageList<HelpCenter> = PageList()
        pageList.list = helpCenterList.toMutableList()
        return Observable.just(pageList)
    }

    override fun getAdapter(): HelpCenterAdapter = HelpCenterAdapter()

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun initData(extras: Bundle?) {
        // With missing extras or no list under the key, articleList keeps its empty default.
        extras?.getParcelableArrayList<HelpArticle>(ARTICLE_LIST)?.let { articleList = it }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
    }

    // The articles that start() puts in the extras.
    private var articleList: List<HelpArticle> = listOf()

    companion object {
        private const val ARTICLE_LIST = "articleList"

        fun start(articleList: List<HelpArticle>) {
            // The list is copied into an ArrayList because putParcelableArrayList takes that type.
            ActivityUtils.startActivity(Bundle().apply { putParcelableArrayList(ARTICLE_LIST, ArrayList(articleList)) }, HelpCenterActivity::class.java)
        }
    }
}
