/*
 * Shared fixtures for the Robolectric tests: library setup, a main-looper idle helper, readers for
 * the Gloading status view and the latest toast, and small screens over the coroutine and
 * page-list base classes. LoadActivity and LoadFragment hold their load on a CompletableDeferred
 * gate that a test completes, and record every LoadingMethod doBusiness receives. RowsActivity and
 * RowsFragment serve numbered rows from pageNumber and pageSize and record every page asked for.
 * Tests call initBaseLibrary before building a screen and idle after each action.
 */
package com.pelvatro.base

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.loading.Gloading
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R as AppR
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.CoroutineBasePageListActivity
import com.pelvatro.base.network.rxhttp.parser.PageList
import com.pelvatro.base.view.SmartRefreshLayoutHelper
import com.pelvatro.base.view.gloading.GloadingHelper
import com.pelvatro.base.view.gloading.SimpleGloadingAdapter
import com.pelvatro.network.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the app's BaseApplication sets up and these screens need. */
fun initBaseLibrary() {
    // utilcode's helpers, including the ToastUtils whose toasts latestToastText reads, need the
    // application registered before use.
    Utils.init(RuntimeEnvironment.getApplication())
    GloadingHelper.init()
    SmartRefreshLayoutHelper.init()
}

/**
 * Advances the main looper's clock by millis and runs every task due by then; the default 0 runs
 * only what is already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Text of the status view shown over [holder]'s content, or null when the content shows. */
fun statusText(holder: Gloading.Holder): String? {
    // The holder's wrapper is cast to ViewGroup, and the first visible StatusView among its direct
    // children is the one reported.
    val wrapper = holder.wrapper as ViewGroup
    val shown = (0 until wrapper.childCount).map { wrapper.getChildAt(it) }
        .filterIsInstance<SimpleGloadingAdapter.StatusView>().firstOrNull { it.visibility == View.VISIBLE }
        ?: return null
    // The status text is that of the view's first TextView child; first() throws if it has none.
    return (0 until shown.childCount).map { shown.getChildAt(it) }.filterIsInstance<TextView>().first().text.toString()
}

/**
 * Same lookup as statusText, but it returns the visible StatusView itself, or null when the
 * content shows.
 */
fun visibleStatusView(holder: Gloading.Holder): View? {
    val wrapper = holder.wrapper as ViewGroup
    return (0 until wrapper.childCount).map { wrapper.getChildAt(it) }
        .filterIsInstance<SimpleGloadingAdapter.StatusView>().firstOrNull { it.visibility == View.VISIBLE }
}

/** Loads through an awaitable gate, so a test decides when (and how) each load ends. */
class LoadActivity : CoroutineBaseActivity<Unit>() {
    var repeat = false
    /**
     * A test completes this deferred to end the pending load, or swaps in a fresh one so the next
     * load waits again.
     */
    var gate = CompletableDeferred<Unit>()
    /**
     * When set, the await block throws it after the gate opens, so the load fails with this
     * throwable.
     */
    var failure: Throwable? = null
    val methods = mutableListOf<LoadingMethod>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AppR.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun bindLayout() = R.layout.item_empty
    override fun initData(extras: Bundle?) {}
    override fun initView(savedInstanceState: Bundle?) {}
    override fun onDebouchingClick(view: View) {}
    override fun getEnableRepeatDoBusiness() = repeat
    override fun doBusiness(loadingMethod: LoadingMethod) {
        // The method is recorded before super runs, so every call shows in methods whatever super
        // then does.
        methods += loadingMethod
        super.doBusiness(loadingMethod)
    }

    /**
     * The load waits on whichever gate is current when the block starts.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        gate.await()
        failure?.let { throw it }
    }
}

class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The app theme is set before super.onCreate so it is in place when views are created; the
        // other screens here do the same.
        setTheme(AppR.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

class LoadFragment : CoroutineBaseFragment<Unit>() {
    var repeat = false
    var gate = CompletableDeferred<Unit>()
    val methods = mutableListOf<LoadingMethod>()

    override fun bindLayout() = R.layout.item_empty
    override fun initData(arguments: Bundle?) {}
    override fun initView(savedInstanceState: Bundle?) {}
    override fun onDebouchingClick(view: View) {}
    override fun getEnableRepeatDoBusiness() = repeat
    override fun doBusiness(loadingMethod: LoadingMethod) {
        methods += loadingMethod
        super.doBusiness(loadingMethod)
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = { gate.await() }
}

class RowAdapter : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Each string is bound into text1 of the platform's single-line list item.
        holder.setText(android.R.id.text1, item)
    }
}

/** A page list over [total] rows "row 1" … served [pageSize] a page. */
class RowsActivity : CoroutineBasePageListActivity<RowAdapter, String>() {
    var total = 25
    val requestedPages = mutableListOf<Int>()
    /** A page whose next request fails once (0: none). */
    var failPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AppR.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun bindTitle() = "rows"
    override fun initData(extras: Bundle?) {}
    override fun initView(savedInstanceState: Bundle?) {}
    override fun onDebouchingClick(view: View) {}
    override fun getAdapter() = RowAdapter()
    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    /**
     * pageNumber is recorded before the failure check, so failed requests appear in requestedPages
     * too; failPage is reset before throwing, so only one request fails.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> PageList<String> = {
        requestedPages += pageNumber
        if (pageNumber == failPage) {
            failPage = 0
            throw java.io.IOException("page $pageNumber failed")
        }
        val from = (pageNumber - 1) * pageSize
        val all = total
        PageList<String>().apply {
            // The activity's total was copied into all because inside apply, total names the
            // PageList's own property; e.g. page 2 of 25 maps 10 until 20 to "row 11".."row 20".
            list = (from until minOf(from + pageSize, all)).map { "row ${it + 1}" }.toMutableList()
            total = all
        }
    }
}

/** Text of the last toast (utilcode's ToastUtils shows its text in a custom view). */
@Suppress("DEPRECATION")
fun latestToastText(): String? {
    // With no toast shown at all, null is returned.
    val toast = org.robolectric.shadows.ShadowToast.getLatestToast() ?: return null
    // A toast with plain text returns it; otherwise its custom view is searched depth-first for
    // the first TextView.
    org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.let { return it }
    fun find(v: View?): TextView? = when (v) {
        is TextView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    return find(toast.view)?.text?.toString()
}

/** The fragment twin of [RowsActivity]. */
class RowsFragment : com.pelvatro.base.coroutine.CoroutineBasePageListFragment<RowAdapter, String>() {
    /**
     * 15 rows give a page of 10 and a page of 5.
     */
    var total = 15
    val requestedPages = mutableListOf<Int>()

    override fun initData(arguments: Bundle?) {}
    override fun initView(savedInstanceState: Bundle?) {}
    override fun onDebouchingClick(view: View) {}
    override fun getAdapter() = RowAdapter()
    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())

    override fun getAwaitBlock(): suspend CoroutineScope.() -> PageList<String> = {
        requestedPages += pageNumber
        val from = (pageNumber - 1) * pageSize
        val all = total
        PageList<String>().apply {
            list = (from until minOf(from + pageSize, all)).map { "row ${it + 1}" }.toMutableList()
            total = all
        }
    }
}
