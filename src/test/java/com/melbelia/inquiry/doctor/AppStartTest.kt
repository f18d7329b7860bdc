package com.melbelia.inquiry.doctor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import apistub.ApiServer
import com.angcyo.tablayout.DslTabLayout
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.SplashActivity
import com.melbelia.inquiry.doctor.business.other.GuideActivity
import com.melbelia.inquiry.doctor.business.other.LoginActivity
import com.melbelia.inquiry.doctor.business.workbench.WorkbenchFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The program's start as its host starts it: Robolectric creates the application from the manifest
 * and launches the launcher activity; this walks the first-start path (consent popup, guide pages)
 * through the splash screen to the main screen, printing what each screen shows. It is also the
 * README's start command: `mvn -B -q test -Dtest=AppStartTest`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        /** Before the application is created, so that its start-up (RxHttpHelper.init) takes the stand-in's URL. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("doctor.api.baseUrl", ApiServer.start("stubs/server/seed.json"))
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            ApiServer.stop()
            System.clearProperty("doctor.api.baseUrl")
        }
    }

    @Test
    fun firstStartLeadsFromTheGuideThroughTheSplashToTheWorkbench() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val guide = Robolectric.buildActivity(GuideActivity::class.java, launch).setup().get()
        assertEquals(GuideActivity::class.java.name, launch.component!!.className)
        idle()
        val consent = ShadowDialog.getLatestDialog()
        show("guide, consent popup", consent.window!!.decorView)
        consent.findViewById<View>(R.id.tvConfirmProtocol).performClick()
        idle()
        show("guide", guide.window.decorView)
        // The last guide page leads on to the splash screen.
        val pages = guide.findViewById<ViewGroup>(R.id.bannerView).getChildAt(0) as ViewPager2
        pages.setCurrentItem(2, false)
        idle()
        val list = pages.getChildAt(0) as RecyclerView
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val splash = next(guide, SplashActivity::class.java)
        show("splash", splash.window.decorView)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val main = next(splash, MainActivity::class.java)
        idle()
        show("main", main.window.decorView)
        val tabs = main.findViewById<DslTabLayout>(R.id.mDtlMainTab)
        assertEquals(0, tabs.currentItemIndex)
        val shown = (main as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .filter { it.isVisible }
        assertTrue(shown.any { it is WorkbenchFragment })
        // The other tabs ask a signed-out doctor to sign in first, and the workbench stays.
        tabs.getChildAt(1).performClick()
        idle()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        show("sign-in", login.window.decorView)
        assertEquals(0, tabs.currentItemIndex)
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    /** Prints the texts a person sees on the screen: each shown TextView's text, in view-tree order. */
    private fun show(screen: String, root: View) {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString().replace('\n', ' ')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("== $screen ==")
        texts.forEach { println("  $it") }
    }
}
