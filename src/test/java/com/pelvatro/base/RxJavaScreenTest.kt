/*
 * Robolectric tests for RxJavaBaseActivity, run through RxActivity. RxActivity's observable is a
 * PublishSubject cut to one item, so each test decides when a load emits or fails. setUp routes
 * the io scheduler to trampoline so subscribed work runs on the calling thread, and tearDown
 * resets RxJavaPlugins so that hook does not reach other tests.
 */
package com.pelvatro.base

import android.os.Bundle
import android.view.View
import com.melbelia.inquiry.doctor.R as AppR
import com.pelvatro.base.rxjava.RxJavaBaseActivity
import com.pelvatro.network.R
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** RxJava screens: wrapLoading / wrapDialogLoading around the subclass's observable. */
@RunWith(RobolectricTestRunner::class)
class RxJavaScreenTest {

    class RxActivity : RxJavaBaseActivity<String>() {
        val source: PublishSubject<String> = PublishSubject.create()
        val received = mutableListOf<String>()

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(AppR.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun bindLayout() = R.layout.item_empty
        override fun initData(extras: Bundle?) {}
        override fun initView(savedInstanceState: Bundle?) {}
        override fun onDebouchingClick(view: View) {}
        /**
         * take(1) completes after one item, so each doBusiness subscription ends with its first
         * emission and a new load needs a new onNext.
         */
        override fun getObservable(): Observable<String> = source.take(1)
        override fun businessNext(data: String) {
            received += data
        }
    }

    @Before
    fun setUp() {
        initBaseLibrary()
        // Trampoline runs io work at once on the thread that schedules it, so no background thread
        // has to be awaited.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun statusViewLoadDeliversDataOrShowsTheFailure() {
        val activity = Robolectric.buildActivity(RxActivity::class.java).setup().get()
        idle()
        // Before the subject emits, the status view shows the loading text.
        assertEquals("加载中...", statusText(activity.gloadingHolder))
        activity.source.onNext("处方")
        idle()
        assertEquals(listOf("处方"), activity.received)
        // null means no status view is visible, so the content shows.
        assertNull(statusText(activity.gloadingHolder))

        val failing = Robolectric.buildActivity(RxActivity::class.java).setup().get()
        idle()
        // The error's message is expected both to switch the status view to the retry text and to
        // appear as a toast.
        failing.source.onError(IllegalStateException("服务器错误"))
        idle()
        assertEquals("加载失败，点击重试", statusText(failing.gloadingHolder))
        assertEquals("服务器错误", latestToastText())
    }

    @Test
    fun dialogLoadShowsTheDialogUntilTheStreamEnds() {
        val activity = Robolectric.buildActivity(RxActivity::class.java).setup().get()
        // The first emission ends the load started at setup, so the dialog load below begins on a
        // fresh subscription.
        activity.source.onNext("first")
        idle()
        activity.doBusiness(LoadingMethod.DIALOG)
        idle()
        // The dialog stays shown while the second subscription waits, and the next asserts show it
        // hides once take(1) delivers "again" and completes.
        assertTrue(activity.loadingPopupView.isShow)
        activity.source.onNext("again")
        idle()
        assertFalse(activity.loadingPopupView.isShow)
        assertEquals(listOf("first", "again"), activity.received)
    }
}
