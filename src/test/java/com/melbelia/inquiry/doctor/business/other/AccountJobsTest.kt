package com.melbelia.inquiry.doctor.business.other

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import apistub.ApiServer
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.BaseApplication
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rxhttp.RxHttpPlugins
import java.io.PrintStream

/**
 * What the jobs tests of other/, mine/, pharmacy/ and course/ share: the API stand-in (whose SMS
 * codes are read from what it prints), screens opened as the app opens them, taps and waits.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
abstract class ScreenJobs {
    private val printed = StringBuffer()
    private val stdout = System.out
    private lateinit var base: String

    @Before
    fun startStandIn() {
        System.setOut(object : PrintStream(stdout, true) {
            override fun println(x: String?) { printed.append(x).append('\n'); super.println(x) }
        })
        base = ApiServer.start("stubs/server/seed.json")
        System.setProperty("doctor.api.baseUrl", base)
        RxHttpPlugins.setBaseUrl(base)
        // a tap within 500 ms of the last one (a process-wide time) is dropped: forget earlier tests' taps
        Class.forName("com.pelvatro.base.DebouchingClickKt").getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, 0L)
        // utilcode keeps the first test's application (the app's `application` is cached on first read)
        // and its list of open screens: give it this test's application, with no screens
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
        val screens = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl")
        (screens.getDeclaredField("mActivityList").apply { isAccessible = true }
            .get(screens.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null)) as MutableList<*>).clear()
        MMKVHelper.clearAll()
    }

    @After
    fun stopStandIn() {
        ApiServer.stop()
        System.clearProperty("doctor.api.baseUrl")
        System.setOut(stdout)
    }

    /** Signs the seeded doctor in, as the login screen leaves it. */
    fun signIn(phone: String = "13800000001", password: String = "123456") {
        MMKVHelper.user = Gson().fromJson(call("/api/doctor/login", doctor("phone" to phone, "password" to password), ""), User::class.java)
    }

    /** The last SMS code the stand-in sent to [phone]. */
    fun code(phone: String): String {
        val sent = Regex("SMS to $phone \\(\\w+\\): verify code (\\d{6})")
        waitFor { sent.containsMatchIn(printed) }
        return sent.findAll(printed).last().groupValues[1].also { printed.setLength(0) }
    }

    fun <T : Activity> open(type: Class<T>, extras: Bundle = Bundle()): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).setup().get()

    /** The screen the app started last, opened with the intent it was started with. */
    fun next(): Activity {
        val intent = nextIntent()
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent.extras ?: Bundle())
    }

    /** The class of the screen the app starts next, left unopened. */
    fun nextScreen(): String = nextIntent().component!!.className

    private fun nextIntent(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }

    fun type(screen: Activity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    /** A tap, a second after anything before it. */
    fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        view.performClick()
    }

    fun click(screen: Activity, id: Int) = click(screen.findViewById<View>(id))

    /** The action at the right of a screen's title bar. */
    fun titleRight(screen: Activity): View = screen.findViewById<ViewGroup>(R.id.mLlTitleRight).let { it.getChildAt(it.childCount - 1) }

    /** The rows of a list, laid out. */
    fun rows(list: androidx.recyclerview.widget.RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The texts a view shows, its children's included. */
    fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** [tap] opens the app's photo popup; 相册 there, and the gallery gives back a small picture. */
    fun pickPicture(screen: Activity, tap: View) {
        click(tap)
        lateinit var album: View
        waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.mTvPictureSelectionAlbum)?.also { album = it } != null }
        click(album)
        val gallery = nextIntent()
        val picture = java.io.File(screen.cacheDir, "picked.png")
        picture.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picture)))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    fun doctor(vararg fields: Pair<String, Any>) = JsonObject().apply { add("doctor", json(*fields)) }

    fun json(vararg fields: Pair<String, Any>) = JsonObject().apply {
        fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
    }

    /** A call to the stand-in, signed in as the stored doctor; answers the data, fails on any other code. */
    fun call(path: String, body: JsonObject = JsonObject(), token: String = MMKVHelper.accessToken): JsonElement =
        answer(path, body, token).let {
            assertEquals(it.toString(), 200, it["code"].asInt)
            it["data"]
        }

    fun answer(path: String, body: JsonObject, token: String = MMKVHelper.accessToken): JsonObject {
        val request = Request.Builder().url(base + path).header("Access-Token", token)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
        OkHttpClient().newCall(request.build()).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
    }
}

/** The account jobs: sign in (password, SMS code), register, reset a forgotten password. */
class AccountJobsTest : ScreenJobs() {

    private fun loginScreen() = open(LoginActivity::class.java).also { idle() }

    private fun passwordLogin(screen: Activity, password: String) {
        type(screen, R.id.mCetPasswordLoginPhone, "13800000001")
        type(screen, R.id.mCetPasswordLoginPassword, password)
        click(screen, R.id.mTvPasswordLoginLogin)
    }

    @Test
    fun signInWithPasswordAndAWrongOneIsRefused() {
        val login = loginScreen()
        login.findViewById<CheckBox>(R.id.mCbPasswordLoginUserAgreement).isChecked = true
        passwordLogin(login, "654321")
        Thread.sleep(300); idle()
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals("", MMKVHelper.accessToken)

        passwordLogin(login, "123456")
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertEquals("张明", call("/api/doctor/getProfile").asJsonObject["name"].asString)
    }

    @Test
    fun signInWithAnSmsCode() {
        val login = loginScreen()
        login.findViewById<CheckBox>(R.id.mCbLoginMethod).isChecked = false   // the code form
        idle()
        type(login, R.id.mCetVerificationCodeLoginPhone, "13800000001")
        login.findViewById<CheckBox>(R.id.mCbVerificationCodeLoginUserAgreement).isChecked = true
        click(login, R.id.mTvVerificationCodeLoginGetVerificationCode)
        val codeScreen = next() as LoginVerificationCodeActivity
        type(codeScreen, R.id.mPivVerificationCodePhone, code("13800000001"))
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertEquals("13800000001", call("/api/doctor/getProfile").asJsonObject["phone"].asString)
    }

    /** Phone, the code the stand-in sends, new password twice: the flows of 注册 and 忘记密码. */
    private fun verifyAndSetPassword(link: Int, phone: String, password: String): Activity {
        click(loginScreen(), link)
        val verify = next()
        type(verify, R.id.mCetVerifyPhonePhone, phone)
        click(verify, R.id.mTvVerifyPhoneGetVerificationCode)
        val codeScreen = next()
        type(codeScreen, R.id.mPivVerificationCodePhone, code(phone))
        val setPassword = next()
        type(setPassword, R.id.mCetSetPasswordPassword, password)
        type(setPassword, R.id.mCetSetPasswordConfirmPassword, password)
        click(setPassword, R.id.mTvSetPasswordConfirm)
        return setPassword
    }

    @Test
    fun registerANewDoctorWhoIsThenAskedForBasicInformation() {
        verifyAndSetPassword(R.id.mTvPasswordLoginRegister, "13900000099", "abc123")
        assertEquals(FillInBasicInformationActivity::class.java.name, nextScreen())
        assertEquals(false, call("/api/doctor/getProfile").asJsonObject["isCompleteInfo"].asBoolean)
        signIn("13900000099", "abc123")
    }

    @Test
    fun resetAForgottenPassword() {
        val setPassword = verifyAndSetPassword(R.id.mTvPasswordLoginForgetPassword, "13800000001", "newpass1")
        waitFor { setPassword.isFinishing }
        signIn("13800000001", "newpass1")
        assertEquals("密码错误！", answer("/api/doctor/login", doctor("phone" to "13800000001", "password" to "123456"))["message"].asString)
    }
}
