package com.melbelia.inquiry.doctor.business.live

import android.Manifest
import android.view.View
import android.widget.TextView
import com.angcyo.tablayout.DslTabLayout
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.app.App
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import com.tencent.imsdk.v2.IMService
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.rtmp.TXLivePusher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 直播: the 直播 tab → 开始直播 → title and cover → a live that pushes, whose chat shows who joins and what they say. */
class LiveJobsTest : ScreenJobs() {

    @Test
    fun startALiveThatPushesAndShowsItsAudience() {
        signIn()
        App.init(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = open(MainActivity::class.java)
        main.findViewById<DslTabLayout>(R.id.mDtlMainTab).setCurrentItem(3)
        waitFor { main.findViewById<View>(R.id.tvStartLive)?.isShown == true }
        click(main, R.id.tvStartLive)
        val form = next()
        waitFor { form.findViewById<TextView>(R.id.tvLiveNo).text.matches(Regex("直播间ID：\\d+")) }
        type(form, R.id.etTitle, "脾胃调理答疑")
        pickPicture(form, form.findViewById(R.id.ivCover))
        click(form, R.id.tvStartLive)
        val screen = next() as LiveActivity
        val live = call("/api/doctorLive/getCurrentLive").asJsonObject
        assertEquals("脾胃调理答疑", live["title"].asString)
        val pusher = LiveActivity::class.java.getDeclaredField("mLivePusher").apply { isAccessible = true }.get(screen)
        assertEquals(live["pushUrl"].asString, TXLivePusher::class.java.getDeclaredField("url").apply { isAccessible = true }.get(pusher))
        // a patient joins the live's group, then writes in its chat
        val patient = call("/api/appUser/getPatientList", json("page" to 1)).asJsonArray[0].asJsonObject
        val say = { cmd: String, text: String ->
            IMService.deliver(patient["txId"].asString, patient["name"].asString, null, live["groupId"].asString, V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM,
                """{"cmd":"CustomCmdMsg","data":{"cmd":"$cmd","userName":"${patient["name"].asString}","msg":"$text"}}""")
        }
        waitFor { say("2", "") != null }
        say("1", "医生好，想问脾胃的事")
        waitFor { screen.findViewById<TextView>(R.id.tvPeopleNumber).text == "1人" }
        waitFor { rows(screen.findViewById(R.id.recyclerView)).flatMap { texts(it) }.containsAll(listOf("通知 ${patient["name"].asString}加入直播间", "医生好，想问脾胃的事")) }
    }
}
