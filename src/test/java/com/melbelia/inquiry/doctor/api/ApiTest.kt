/*
 * Checks the api objects against an ApiServer seeded from seed.json. Each test resets storage,
 * points RxHttp at a fresh server and records the force-offline and unregistered events, then
 * drives calls synchronously through get and error. The tests cover a signed-out 407, signing in
 * and reading the profile with the stored token, and non-200 codes surfacing as the server's
 * message.
 */
package com.melbelia.inquiry.doctor.api

import android.os.Looper
import apistub.ApiServer
import com.blankj.utilcode.util.Utils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.network.rxhttp.RxHttpHelper
import com.pelvatro.base.rxjava.EVENT_Offline_KEY
import com.pelvatro.base.rxjava.EVENT_UNREGISTER_KEY
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.MMKVHelper
import com.pelvatro.base.util.mmkv
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rxhttp.IAwait

/** The api objects against the API stand-in: the envelope rules of ResponseParser, and signing in. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {

    /**
     * Holds each event's key and payload in posting order, so the tests can compare exact
     * sequences.
     */
    private val events = mutableListOf<Pair<String, Any?>>()

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        MMKVHelper.init()
        LiveEventBusHelper.init()
        // Clears any stored token so each test starts signed out.
        mmkv.clearAll()
        // The property must be set before RxHttpHelper.init, so that its base URL is this
        // server's.
        System.setProperty("doctor.api.baseUrl", ApiServer.start("stubs/server/seed.json"))
        RxHttpHelper.init()
        for (key in listOf(EVENT_Offline_KEY, EVENT_UNREGISTER_KEY))
            // observeForever records events without needing a lifecycle owner.
            LiveEventBus.get<Any?>(key).observeForever { events += key to it }
    }

    @After
    fun tearDown() {
        ApiServer.stop()
        System.clearProperty("doctor.api.baseUrl")
    }

    private fun <T> IAwait<T>.get(): T = runBlocking { await() }

    /** The failure of the call, as the screens show it. */
    private fun IAwait<*>.error(): ErrorInfo {
        // Fails the test if the call returned a value instead of throwing.
        val e = runCatching { get() }.exceptionOrNull() ?: throw AssertionError("the call succeeded")
        shadowOf(Looper.getMainLooper()).idle()   // events are posted to the main thread
        return ErrorInfo(e)
    }

    @Test
    fun signInStoresTheTokenAndTheProfileIsReadBackWithIt() {
        // signed out: code 407 is the server's message and the force-offline event
        val signedOut = DoctorApi.getProfile().error()
        assertEquals(407, signedOut.errorCode)
        assertEquals("请先登录！", signedOut.errorMsg)
        assertEquals(listOf(EVENT_Offline_KEY to "请先登录！"), events)

        val user = DoctorApi.login("13800000001", "123456").get()
        assertNotEquals("", user.token)
        // The token is stored under ACCESS_TOKEN, and the next getProfile relies on it to succeed.
        mmkv.putString(RxHttpHelper.ACCESS_TOKEN, user.token)

        val profile = DoctorApi.getProfile().get()
        assertEquals("13800000001", profile.phone)
        assertEquals("张明", profile.name)
        assertEquals("", profile.password)
        assertEquals("张明", DoctorApi.myInfo.get().name)
        // a String call whose data is null gives the server's message
        assertEquals("操作成功", DoctorApi.setOnlineStatus(true).get())
    }

    @Test
    fun otherCodesBecomeTheServersMessageAndAnUnregisteredPhonePostsItsEvent() {
        val wrongPassword = DoctorApi.login("13800000001", "654321").error()
        assertEquals(500, wrongPassword.errorCode)
        assertEquals("密码错误！", wrongPassword.errorMsg)
        // A wrong password (code 500) posts no event, unlike a 407 or an unregistered phone.
        assertTrue(events.isEmpty())

        assertEquals("手机号未注册！", DoctorApi.login("13900000009", "123456").error().errorMsg)
        assertEquals(listOf(EVENT_UNREGISTER_KEY to "手机号未注册！"), events)
    }
}
