/*
 * Drives LoadActivity and LoadFragment through Robolectric lifecycles and checks two things after
 * each step: the methods list, which records the loading method each load used, and the text of
 * the status view in gloadingHolder. Every step calls idle() before asserting so that queued
 * main-thread work has run. Completing gate is what lets a started load finish.
 */
package com.pelvatro.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** First load, repeat load and "load again" of BaseActivity / BaseFragment, with their status views. */
@RunWith(RobolectricTestRunner::class)
class BaseScreenLoadTest {

    @Before
    fun setUp() = initBaseLibrary()

    @Test
    fun activityFirstRepeatAndAgainLoads() {
        val controller = Robolectric.buildActivity(LoadActivity::class.java).setup()
        val activity = controller.get()
        idle()
        // first resume: status view "loading" until the data is there, then the content
        assertEquals(listOf(LoadingMethod.STATUS_VIEW), activity.methods)
        assertEquals("加载中...", statusText(activity.gloadingHolder))
        activity.gate.complete(Unit)
        idle()
        assertNull(statusText(activity.gloadingHolder))

        // no repeat load by default
        controller.pause().resume()
        idle()
        // Still one entry: the pause and resume above started no second load.
        assertEquals(1, activity.methods.size)

        // "again" while paused waits for the next resume, and then loads silently
        controller.pause()
        activity.againDoBusiness()
        assertEquals(1, activity.methods.size)
        controller.resume()
        idle()
        assertEquals(listOf(LoadingMethod.STATUS_VIEW, LoadingMethod.SILENCE), activity.methods)

        // with repeat loads on, every resume loads again (silently, the content stays)
        activity.repeat = true
        controller.pause().resume()
        idle()
        assertEquals(LoadingMethod.SILENCE, activity.methods.last())
        // 3 = the first STATUS_VIEW load, the SILENCE load from againDoBusiness, and the load from
        // this resume.
        assertEquals(3, activity.methods.size)
        assertNull(statusText(activity.gloadingHolder))
    }

    @Test
    fun activityFailedFirstLoadShowsRetryThatReloads() {
        val controller = Robolectric.buildActivity(LoadActivity::class.java)
        val activity = controller.get()
        activity.failure = RuntimeException("boom")
        // Here gate is completed before setup and failure is set, so the first load does not wait
        // and fails at once.
        activity.gate.complete(Unit)
        controller.setup()
        idle()
        assertEquals("加载失败，点击重试", statusText(activity.gloadingHolder))

        activity.failure = null
        // The retry text's view is the clickable one. Clearing failure first lets the retried load
        // succeed.
        visibleStatusView(activity.gloadingHolder)!!.performClick()
        idle()
        // The retried load again uses STATUS_VIEW, not SILENCE, because the first load never
        // showed content.
        assertEquals(listOf(LoadingMethod.STATUS_VIEW, LoadingMethod.STATUS_VIEW), activity.methods)
        assertNull(statusText(activity.gloadingHolder))
    }

    @Test
    fun fragmentLoadsLazilyAndAgainOnlyWhenResumed() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup()
        val fragment = LoadFragment()
        // commitNow adds the fragment at once. Its first load, seen after idle, uses the same
        // STATUS_VIEW method as the activity's.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        assertEquals(listOf(LoadingMethod.STATUS_VIEW), fragment.methods)
        assertEquals("加载中...", statusText(fragment.gloadingHolder))
        fragment.gate.complete(Unit)
        idle()
        assertNull(statusText(fragment.gloadingHolder))

        host.pause()
        // The host is paused, so this request is held, and methods keeps one entry until
        // host.resume().
        fragment.againDoBusiness()
        assertEquals(1, fragment.methods.size)
        host.resume()
        idle()
        assertEquals(listOf(LoadingMethod.STATUS_VIEW, LoadingMethod.SILENCE), fragment.methods)

        fragment.repeat = true
        host.pause().resume()
        idle()
        // 3 = STATUS_VIEW, the SILENCE load from againDoBusiness, and one more load from this
        // resume.
        assertEquals(3, fragment.methods.size)
    }
}
