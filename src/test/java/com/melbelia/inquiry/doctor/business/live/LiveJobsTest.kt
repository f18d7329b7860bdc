package com.melbelia.inquiry.doctor.business.live

import android.Manifest
import android.content.ComponentName
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.DslTabLayout
import com.google.gson.JsonObject
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.app.App
import com.melbelia.inquiry.doctor.business.FloatVideoWindowService
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import com.tencent.imsdk.v2.IMService
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.rtmp.TXLivePusher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The address a live screen's pusher pushes to. */
fun pushedTo(screen: LiveActivity): Any? {
    val pusher = LiveActivity::class.java.getDeclaredField("mLivePusher").apply { isAccessible = true }.get(screen)
    return TXLivePusher::class.java.getDeclaredField("url").apply { isAccessible = true }.get(pusher)
}

/** A patient's custom message in a live's group chat (cmd "2" joins, "1" says [text]); null while the doctor is not in the group. */
fun say(patient: JsonObject, groupId: String, cmd: String, text: String = ""): V2TIMMessage? =
    IMService.deliver(patient["txId"].asString, patient["name"].asString, null, groupId, V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM,
        """{"cmd":"CustomCmdMsg","data":{"cmd":"$cmd","userName":"${patient["name"].asString}","msg":"$text"}}""")

/** 返回 on a live screen, overlays allowed: it shrinks to the float window (its service bound) and its task goes back. */
fun ScreenJobs.minimise(screen: LiveActivity) {
    ShadowSettings.setCanDrawOverlays(true)
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FloatVideoWindowService::class.java),
        Robolectric.buildService(FloatVideoWindowService::class.java).create().get().MyBinder())
    click(screen, R.id.ivBack)
    toBack(screen)
}

/** 直播: the 直播 tab → 开始直播 → title and cover → a live that pushes, whose chat shows who joins and what they say; minimised, its
 *  当前直播 row, in the app started again, brings it back; 关闭 ends it and moves it to 往期直播. */
class LiveJobsTest : ScreenJobs() {

    @Test
    fun startALiveThatPushesAndShowsItsAudience() {
        signIn()
        App.init(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var main = open(MainActivity::class.java)
        main.findViewById<DslTabLayout>(R.id.mDtlMainTab).setCurrentItem(3)
        fun start(title: String): LiveActivity {
            waitFor { main.findViewById<View>(R.id.tvStartLive)?.isShown == true }
            click(main, R.id.tvStartLive)
            val form = next()
            waitFor { form.findViewById<TextView>(R.id.tvLiveNo).text.matches(Regex("直播间ID：\\d+")) }
            type(form, R.id.etTitle, title)
            pickPicture(form, form.findViewById(R.id.ivCover))
            click(form, R.id.tvStartLive)
            return next() as LiveActivity
        }
        val screen = start("脾胃调理答疑")
        val live = call("/api/doctorLive/getCurrentLive").asJsonObject
        assertEquals("脾胃调理答疑", live["title"].asString)
        assertEquals(live["pushUrl"].asString, pushedTo(screen))
        // a plain live shows no pause tip and no course panel; voice mode shows the tip
        assertFalse(screen.findViewById<View>(R.id.flTip).isShown || screen.findViewById<View>(R.id.clCourse).isShown)
        click(screen, R.id.ivChange)
        assertTrue(screen.findViewById<View>(R.id.flTip).isShown)
        // a patient joins the live's group, then writes in its chat
        val patient = call("/api/appUser/getPatientList", json("page" to 1)).asJsonArray[0].asJsonObject
        waitFor { say(patient, live["groupId"].asString, "2") != null }
        say(patient, live["groupId"].asString, "1", "医生好，想问脾胃的事")
        waitFor { screen.findViewById<TextView>(R.id.tvPeopleNumber).text == "1人" }
        waitFor { rows(screen.findViewById(R.id.recyclerView)).flatMap { texts(it) }.containsAll(listOf("通知 ${patient["name"].asString}加入直播间", "医生好，想问脾胃的事")) }
        // 返回 minimises it; the app started again lists it under 当前直播, not 往期直播, and that row brings the same screen back,
        // still live, with its audience and chat
        toBack(main)
        minimise(screen)
        main = open(MainActivity::class.java)
        main.findViewById<DslTabLayout>(R.id.mDtlMainTab).setCurrentItem(3)
        waitFor { main.window.decorView.findViewById<RecyclerView>(R.id.mRvMyLivePastLive)?.adapter != null }
        val current = main.findViewById<RecyclerView>(R.id.mRvMyLiveCurrentLive)
        val past = main.findViewById<RecyclerView>(R.id.mRvMyLivePastLive)
        assertEquals(listOf(1, 0), listOf(rows(current).size, rows(past).size))
        click(rows(current)[0])
        toBack(main)
        toFront(screen, byIntent = true)
        assertFalse(screen.isFinishing)
        assertEquals("1人", screen.findViewById<TextView>(R.id.tvPeopleNumber).text.toString())
        assertTrue(rows(screen.findViewById(R.id.recyclerView)).flatMap { texts(it) }.contains("医生好，想问脾胃的事"))
        assertTrue(call("/api/doctorLive/getOpenLiveInfo").asJsonObject["isLiving"].asBoolean)
        // 关闭 stops the push, which ends the live: the tab's 开始直播 starts another
        click(screen, R.id.ivClose)
        click(confirm())
        ended(screen)
        toFront(main)
        waitFor { !call("/api/doctorLive/getOpenLiveInfo").asJsonObject["isLiving"].asBoolean && rows(current).isEmpty() }
        assertEquals(listOf("脾胃调理答疑"), rows(past).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })
        val second = start("舌诊入门")
        assertEquals(call("/api/doctorLive/getCurrentLive").asJsonObject["pushUrl"].asString, pushedTo(second))
        assertNotEquals(live["pushUrl"].asString, pushedTo(second))
    }
}
