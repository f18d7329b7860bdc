/*
 * Drives the app's own helpers, screens, push and IM entry points under Robolectric against an
 * ApiServer seeded from seed.json, restarted for each test. Setup points both the system property
 * and RxHttp at the server, and every screen shown is recorded so teardown destroys it. Tests read
 * and change server state through post, which uses a separate OkHttp client, and wait on
 * asynchronous work with waitFor, which alternates draining the main looper with short sleeps.
 * Patient behaviour arrives through IMService.deliver and signal, and the doctor's replies are
 * read back with sent.
 */
package com.melbelia.inquiry.doctor.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.CallService
import com.melbelia.inquiry.doctor.business.ConversationActivity
import com.melbelia.inquiry.doctor.business.ConversationGeneralActivity
import com.melbelia.inquiry.doctor.business.InquiryServiceFragment
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.other.LoginActivity
import com.melbelia.inquiry.doctor.business.workbench.EndConsultationActivity
import com.melbelia.inquiry.doctor.business.workbench.FreeClinicServiceActivity
import com.melbelia.inquiry.doctor.business.workbench.InquiryDetailsActivity
import com.melbelia.inquiry.doctor.trtc.ui.VideoCallActivity
import com.melbelia.inquiry.doctor.trtc.ui.VideoCallIncomingDialingActivity
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.tencent.imsdk.v2.IMService
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.trtc.TRTCCloud
import apistub.ApiServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import rxhttp.RxHttpPlugins

/** The app core's jobs, through the app's own classes, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppCoreTest {

    private lateinit var base: String
    /**
     * A getter, so it reads the current test's application each time instead of caching one.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Each start returns its URL; the property serves code that reads it when it initialises,
        // while setBaseUrl points RxHttp at this server now.
        base = ApiServer.start("stubs/server/seed.json")
        System.setProperty("doctor.api.baseUrl", base)
        RxHttpPlugins.setBaseUrl(base)
        // utilcode keeps the first test's Application (the base library hands it over once, through a
        // lazy value); screens started through ActivityUtils must reach this test's one
        Utils.init(app)
    }

    /**
     * Holds the controllers of screens built through show, which stopServer tears down.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Builds and shows a screen; it is destroyed after the test, so the next test's screens start from nothing. */
    private fun <T : Activity> show(controller: ActivityController<T>): T = controller.also { screens += it }.setup().get()

    @After
    fun stopServer() {
        // Each teardown is wrapped, so one screen that fails to pause, stop or destroy does not
        // keep the rest, or the server stop, from running.
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        ApiServer.stop()
        System.clearProperty("doctor.api.baseUrl")
    }

    @Test
    fun signingInOpensTheMainScreenAndSigningOutTheLoginScreen() {
        val user = signIn()
        AppHelper.loginAndJumpMainActivity(user)
        assertTrue(AppHelper.isLoggedIn())
        assertEquals(user.token, MMKVHelper.accessToken)
        // nextStartedActivity removes the MainActivity start from the queue, so the later read
        // sees LoginActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        AppHelper.signOutAndJumpLoginActivity()
        assertFalse(AppHelper.isLoggedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(AppHelper.jumpIfNotLoggedIn())
    }

    @Test
    fun aPushOpenedOpensItsScreenAndAnArrivalCountsOnTheBadge() {
        // true delivers the notification as opened, which starts its screen; false below delivers
        // it as an arrival, which only raises the badge.
        JPushInterface.deliverNotification(app, NotificationMessage("{\"id\":1},14"), true)
        idle()
        assertEquals(FreeClinicServiceActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        JPushInterface.deliverNotification(app, NotificationMessage("{\"id\":2},13"), false)
        idle()
        assertEquals(1, MMKVHelper.badge)
    }

    @Test
    fun aPatientsMessageShowsInTheConversation() {
        MMKVHelper.user = signIn()
        App.init(app)
        val patient = User(name = "李华", txId = "user_11")
        val intent = Intent(app, ConversationGeneralActivity::class.java)
            .putExtras(Bundle().apply { putParcelable("chatUser", patient) })
        val screen = show(Robolectric.buildActivity(ConversationGeneralActivity::class.java, intent))

        IMService.deliver("user_11", "李华", "doctor1", null, V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, "医生您好，胃胀好些了")
        // The message reaches the screen asynchronously, so the test polls the screen's texts.
        waitFor { texts(screen.window.decorView).any { it.contains("医生您好，胃胀好些了") } }
    }

    @Test
    fun aPatientsCallRingsAndStopsWhenThePatientCancels() {
        readyForCalls()
        idle()

        IMService.deliver("user_11", "李华", "doctor1", null, V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, call(action = 0))
        idle()
        // action 0 opens the ringing screen through an activity start, which is read from the
        // shadow.
        val ring = shadowOf(app).nextStartedActivity
        assertEquals(VideoCallIncomingDialingActivity::class.java.name, ring.component!!.className)
        val screen = show(Robolectric.buildActivity(VideoCallIncomingDialingActivity::class.java, ring))

        // The same call-1 with action 1 finishes that screen.
        IMService.deliver("user_11", "李华", "doctor1", null, V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, call(action = 1))
        waitFor { screen.isFinishing }
    }

    @Test
    fun acceptingANewOrderMovesItOnTheServer() {
        MMKVHelper.user = signIn()
        // A bare AppCompatActivity hosts the fragment, and the app theme is set on it before the
        // fragment inflates.
        val host = show(Robolectric.buildActivity(AppCompatActivity::class.java))
        host.setTheme(R.style.AppTheme)
        val fragment = InquiryServiceFragment.newOrderNewInstance()
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.mRvRefreshList)
        // Waits until the first row is both loaded and bound to a view holder.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 && list.findViewHolderForAdapterPosition(0) != null }
        assertTrue(texts(list).any { it.contains("C202405010001") })

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mTvOrderAcceptOrder).performClick()
        // Passes once the server reports the order's listStatus as 2 after the accept click.
        waitFor { order("101").get("listStatus").asInt == 2 }
    }

    // --- the consultation chat and calls, as a patient's app answers them ---

    @Test
    fun aTypedReplyBeginsTheConsultation() {
        MMKVHelper.user = signIn()
        App.init(app)
        // The order is accepted over HTTP first, then the chat is opened for its patient.
        post("/api/consultOrder/acceptOrder", """{"orderId":"101"}""", MMKVHelper.accessToken)
        ConversationActivity.start(Gson().fromJson(order("101")["appUser"], User::class.java), "101")
        val chat = show(Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(app).nextStartedActivity))
        // Waits for the notice starting 您已接单 before typing.
        waitFor { texts(chat.window.decorView).any { it.startsWith("您已接单") } }
        val input = chat.findViewById<ChatLayout>(R.id.chat_layout).inputLayout
        input.mTextInput.setText("您好，请说说哪里不舒服")
        input.mSendTextButton.performClick()
        // The reply is checked through the server: the order's isBegin turns true.
        waitFor { order("101")["isBegin"].asBoolean }
    }

    @Test
    fun endingTheEarlierOfTwoOpenConsultationsEndsThatOne() {
        MMKVHelper.user = signIn()
        App.init(app)
        // Opens chats for orders 101 and 102 in turn, each waiting for its notice, so chats[0] is
        // the earlier one.
        val chats = listOf("101", "102").map { id ->
            post("/api/consultOrder/acceptOrder", """{"orderId":"$id"}""", MMKVHelper.accessToken)
            ConversationActivity.start(Gson().fromJson(order(id)["appUser"], User::class.java), id)
            show(Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(app).nextStartedActivity))
                .also { chat -> waitFor { texts(chat.window.decorView).any { it.startsWith("您已接单") } } }
        }
        val input = chats[0].findViewById<ChatLayout>(R.id.chat_layout).inputLayout
        tap(input.mMoreInputButton)
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
        // Searches only the first chat's input, and single fails unless exactly one visible label
        // reads R.string.finish.
        val finish = views(input).filterIsInstance<TextView>().single { it.isShown && it.text == app.getString(R.string.finish) }
        // Clears earlier starts so the next read is the end screen's intent.
        shadowOf(app).clearNextStartedActivities()
        tap(finish.parent as View)
        val end = shadowOf(app).nextStartedActivity
        assertEquals(EndConsultationActivity::class.java.name, end.component?.className)
        // The id extra must be the earlier order, not the last one opened.
        assertEquals("101", end.getStringExtra("id"))
    }

    @Test
    fun aBusyAnswerFreesTheLineAndASecondCallerWhileRingingIsAnsweredBusy() {
        readyForCalls()
        shadowOf(app).grantPermissions(*calling)
        // Accepts 102 so its patient can be called from its details.
        post("/api/consultOrder/acceptOrder", """{"orderId":"102"}""", MMKVHelper.accessToken)
        // These are the txIds of the patients of orders 102 and 101: the doctor calls first, and
        // second calls in later.
        val first = order("102")["appUser"].asJsonObject["txId"].asString
        val second = order("101")["appUser"].asJsonObject["txId"].asString
        // the doctor calls the patient of the voice consultation, who answers busy
        val intent = Intent(app, InquiryDetailsActivity::class.java).putExtra("id", "102")
        val details = show(Robolectric.buildActivity(InquiryDetailsActivity::class.java, intent))
        waitFor { details.findViewById<View>(R.id.mTvInquiryDetailsAdvisoryPatient)?.isShown == true }
        tap(details.findViewById(R.id.mTvInquiryDetailsAdvisoryPatient))
        // The doctor's outgoing call is read back from the IM conversation, and its callID is
        // echoed in the busy answer.
        waitFor { sent(first).isNotEmpty() }
        signal(first, 6, sent(first).last()["callID"].asString)
        idle()
        // Drops earlier starts so the next one read is the ring for call-2.
        shadowOf(app).clearNextStartedActivities()
        // the line is free again: the patient's own call rings
        signal(first, 0, "call-2")
        idle()
        val ring = shadowOf(app).nextStartedActivity
        assertEquals(VideoCallIncomingDialingActivity::class.java.name, ring?.component?.className)
        val screen = show(Robolectric.buildActivity(VideoCallIncomingDialingActivity::class.java, ring))
        // a second caller meanwhile is answered busy, and the first call rings on
        signal(second, 0, "call-3")
        // The busy answer to call-3 goes only to the second caller; the first caller's
        // conversation gains none, and its ring stays open.
        waitFor { sent(second).any { it["action"].asInt == 6 && it["callID"].asString == "call-3" } }
        assertTrue(sent(first).none { it["action"].asInt == 6 })
        assertFalse(screen.isFinishing)
        signal(first, 1, "call-2")
        waitFor { screen.isFinishing }
    }

    @Test
    fun anAnsweredVideoCallEntersItsRoomWithThePreviewAndNoCameraOffText() {
        readyForCalls()
        shadowOf(app).grantPermissions(*calling)
        // The patient of order 104, used for video calls.
        val patient = order("104")["appUser"].asJsonObject["txId"].asString
        // the caller's app draws the room id as any int, negative about half the time
        val call = answerAVideoCall(patient, "call-4", roomID = -1234567)
        // Announces the patient's remote video; the remote view's contentDescription then names
        // the patient, while the local view shows the front camera and the camera-off hint is
        // gone.
        TRTCCloud.sharedInstance(app).remoteUser(patient, true)
        waitFor { call.findViewById<View>(R.id.mCvvVideoCallOtherPeople).contentDescription == "remote:$patient" }
        assertEquals("local:front", call.findViewById<View>(R.id.mCvvVideoCallSelf).contentDescription)
        assertEquals(View.GONE, call.findViewById<View>(R.id.mTvVideoCallSelfHint).visibility)
        // Marking the patient unavailable finishes the call screen.
        TRTCCloud.sharedInstance(app).remoteUser(patient, false)
        waitFor { call.isFinishing }
    }

    @Test
    fun hangingUpAVideoCallSendsOneHangUp() {
        readyForCalls()
        shadowOf(app).grantPermissions(*calling)
        val patient = order("104")["appUser"].asJsonObject["txId"].asString
        val call = answerAVideoCall(patient, "call-7")
        tap(call.findViewById(R.id.mLlVideoCallHangUp))
        waitFor { call.isFinishing }
        // Idles once more after finishing, so any late second hang-up (action 5) would be counted.
        idle()
        assertEquals(1, sent(patient).count { it["action"].asInt == 5 })
    }

    /** The patient's video call rings, and its 接听 is tapped: the call screen it opens. */
    private fun answerAVideoCall(patient: String, callID: String, roomID: Int = 4321): VideoCallActivity {
        // Clears earlier starts so that nextStartedActivity is this ring.
        shadowOf(app).clearNextStartedActivities()
        // inquiryType 3 is sent for the video call this helper answers.
        signal(patient, 0, callID, roomID, type = 3)
        idle()
        val ring = show(Robolectric.buildActivity(VideoCallIncomingDialingActivity::class.java, shadowOf(app).nextStartedActivity))
        tap(ring.findViewById(R.id.mLlVideoCallIncomingDialingAnswer))
        return show(Robolectric.buildActivity(VideoCallActivity::class.java, shadowOf(app).nextStartedActivity))
    }

    /** Signed in, IM started, and the call service running, as the app is after its start. */
    private fun readyForCalls() {
        MMKVHelper.user = signIn()
        App.init(app)
        // Creates the service and delivers one start command (flags 0, startId 1).
        Robolectric.buildService(CallService::class.java).create().startCommand(0, 1)
    }

    /**
     * Camera, microphone and storage permissions, granted before any call.
     */
    private val calling = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A call signal from a patient's app to the doctor (no partner: the doctor answers its requestUser). */
    private fun signal(from: String, action: Int, callID: String, roomID: Int = 4321, type: Int = 2) {
        val data = JsonObject().apply {
            addProperty("action", action)
            addProperty("callID", callID)
            addProperty("roomID", roomID)
            addProperty("inquiryType", type)
            addProperty("requestUser", from)
            addProperty("version", 3)
        }
        // Delivered as a custom IM message whose payload is the JSON built above.
        IMService.deliver(from, "患者", null, null, V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, data.toString())
    }

    /** The call signals the doctor's app sent to a patient, oldest first. */
    private fun sent(patient: String): List<JsonObject> = IMService.conversation(false, patient)!!.messages
        .filter { it.isSelf && it.customElem != null }.map { JsonParser.parseString(String(it.customElem.data)).asJsonObject }

    /** A tap: the screens drop one within 500 ms of the last (a process-wide time, whose clock each test starts again). */
    private fun tap(view: View) {
        // Zeroes the shared last-click time by reflection, then advances the main looper by a
        // second. The gap since the last recorded click then exceeds the 500 ms window, however
        // the clock was reset.
        Class.forName("com.pelvatro.base.DebouchingClickKt").getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, 0L)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        view.performClick()
    }

    // --- helpers ---

    private fun call(action: Int) = JsonObject().apply {
        // Unlike signal, this names a partner and orderId 101, with a fixed callID of call-1.
        addProperty("action", action)
        addProperty("callID", "call-1")
        addProperty("roomID", 4321)
        addProperty("inquiryType", 2)
        addProperty("orderId", 101)
        addProperty("requestUser", "user_11")
        addProperty("partner", "user_11")
        addProperty("version", 3)
    }.toString()

    private fun signIn(): User {
        // Signs in as the seeded doctor without a token and returns the data object as a User.
        val body = """{"doctor":{"phone":"13800000001","password":"123456"}}"""
        val answer = post("/api/doctor/login", body, null)
        return Gson().fromJson(answer.get("data"), User::class.java)
    }

    /**
     * Reads an order's details as the signed-in doctor, using the stored token.
     */
    private fun order(id: String): JsonObject =
        post("/api/consultOrder/getDoctorConsultDetail", """{"id":"$id"}""", MMKVHelper.accessToken)
            .getAsJsonObject("data")

    private fun post(path: String, json: String, token: String?): JsonObject {
        // Access-Token is sent only when a token is given.
        val request = Request.Builder().url(base + path).post(json.toRequestBody("application/json".toMediaType()))
            .apply { if (token != null) header("Access-Token", token) }.build()
        // Uses a fresh OkHttp client for each call, apart from the app's RxHttp; use closes the
        // response.
        OkHttpClient().newCall(request).execute().use { response ->
            val answer = JsonParser.parseString(response.body!!.string()).asJsonObject
            // Any code other than 200 fails the test, with the whole answer as the message.
            assertEquals(answer.toString(), 200, answer.get("code").asInt)
            return answer
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // Allows up to 200 rounds of 25 ms, about five seconds of sleep, before failing.
        for (i in 0 until 200) {
            // Drains the main looper each round so work posted there runs, and the sleep lets
            // background threads progress.
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met")
    }

    /**
     * Collects every TextView's text in tree order, whether it is shown or not.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
