/*
 * Exercises the coroutine helpers launch, launchLoading and launchDialogLoading on a LoadActivity
 * whose own first load has already finished. Each case starts a helper, then lets it settle with
 * idle(), using a longer idle(500) for launchLoading. It then reads what the screen shows: the
 * callbacks' order or ErrorInfo, the status text of a gloading holder, the loading popup, and the
 * latest toast.
 */
package com.pelvatro.base

import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.coroutine.launchLoading
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.view.gloading.getGloadingHolder
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.SocketTimeoutException

/** launch / launchLoading / launchDialogLoading: what the screen shows on success, empty data and errors. */
@RunWith(RobolectricTestRunner::class)
class CoroutineKtTest {

    private lateinit var activity: LoadActivity

    @Before
    fun setUp() {
        initBaseLibrary()
        // Completing gate before setup lets the activity's own first load finish, so each test
        // starts on settled content.
        activity = Robolectric.buildActivity(LoadActivity::class.java).also { it.get().gate.complete(Unit) }.setup().get()
        idle()
    }

    @Test
    fun launchRunsTheBlockBetweenStartAndFinallyAndTurnsErrorsIntoErrorInfoAndAToast() {
        val calls = mutableListOf<String>()
        activity.launch(onStart = { calls += "start" }, onFinally = { calls += "finally" }) { calls += "block" }
        idle()
        // The block runs after onStart and before onFinally, all within one idle.
        assertEquals(listOf("start", "block", "finally"), calls)

        var error: ErrorInfo? = null
        activity.launch(onError = { error = it }) { throw IllegalStateException("余额不足") }
        idle()
        // The thrown exception's message becomes ErrorInfo.errorMsg and is also shown as a toast.
        assertEquals("余额不足", error!!.errorMsg)
        assertEquals("余额不足", latestToastText())

        // a timeout gets the base library's own message; errorMsg replaces it in the toast
        activity.launch(errorMsg = "提交失败") { throw SocketTimeoutException() }
        idle()
        assertEquals("提交失败", latestToastText())
        assertEquals("请求超时，请稍后再试", ErrorInfo(SocketTimeoutException()).errorMsg)
    }

    @Test
    fun launchLoadingShowsLoadingThenContentEmptyOrFailed() {
        val content = FrameLayout(activity).also { (activity.window.decorView as FrameLayout).addView(it) }
        // The holder wraps content, a FrameLayout added to the decor view. statusText reads the
        // status view it shows over that content.
        val holder = getGloadingHolder(content)

        // The block's Boolean tells whether the data is empty. With false, the loading text gives
        // way to the content, leaving no status text.
        activity.launchLoading(holder) { false }
        assertEquals("加载中...", statusText(holder))
        idle(500)
        assertNull(statusText(holder))

        // empty data shows the empty view only when asked to
        activity.launchLoading(holder) { true }
        // Empty data without isShowEmpty is treated like content: no status view remains.
        idle(500)
        assertNull(statusText(holder))
        activity.launchLoading(holder, isShowEmpty = true) { true }
        idle(500)
        assertEquals("暂无数据", statusText(holder))

        activity.launchLoading(holder) { error("网络异常了") }
        idle(500)
        assertEquals("加载失败，点击重试", statusText(holder))
        assertEquals("网络异常了", latestToastText())
        // On failure the content is made INVISIBLE while the retry status view shows, and the
        // error message also goes to a toast.
        assertEquals(View.INVISIBLE, content.visibility)
    }

    @Test
    fun launchDialogLoadingShowsTheDialogUntilTheBlockEnds() {
        val gate = kotlinx.coroutines.CompletableDeferred<Unit>()
        // Awaiting gate keeps the block suspended, so the popup can be seen showing before the
        // block ends.
        activity.launchDialogLoading(activity, title = "正在提交...") { gate.await() }
        idle()
        assertTrue(activity.loadingPopupView.isShow)
        gate.complete(Unit)
        idle()
        assertFalse(activity.loadingPopupView.isShow)

        var error: ErrorInfo? = null
        activity.launchDialogLoading(activity, onError = { error = it }) { throw RuntimeException("认证失败") }
        idle()
        // A throwing block also closes the popup. Its message reaches both onError and the toast.
        assertFalse(activity.loadingPopupView.isShow)
        assertEquals("认证失败", error!!.errorMsg)
        assertEquals("认证失败", latestToastText())
    }
}
