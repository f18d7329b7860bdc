package com.melbelia.inquiry.doctor.business.other

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import rxhttp.RxHttpPlugins
import java.io.File
import java.io.PrintStream
import java.net.URL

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

    private val controllers = HashMap<Activity, ActivityController<out Activity>>()

    fun <T : Activity> open(type: Class<T>, extras: Bundle = Bundle()): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).setup().also { controllers[it.get()] = it }.get()

    /** [screen] behind another screen, or with its task moved back: paused and stopped. */
    fun toBack(screen: Activity) { controllers.getValue(screen).pause().stop() }

    /** [screen], in the back, shown again; a single-task one ([byIntent]) by the app's next start of its class, which it is handed. */
    fun toFront(screen: Activity, byIntent: Boolean = false) {
        val controller = controllers.getValue(screen).restart()
        if (byIntent) controller.newIntent(nextIntent().also { assertEquals(screen.javaClass.name, it.component!!.className) })
        controller.resume()
    }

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

    /** The popup shown last, once it shows. */
    fun shownPopup(): Dialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /** The view [id] of [screen], once it is shown (it may come with a fragment or with data loaded later). */
    fun shown(screen: Activity, id: Int): View {
        waitFor { screen.window.decorView.findViewById<View>(id)?.isShown == true }
        return screen.window.decorView.findViewById(id)
    }

    /** The view under [root] that shows [shown]. */
    fun text(root: View, shown: String): View? = when {
        root is android.widget.TextView && root.text.toString() == shown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { text(root.getChildAt(it), shown) }
        else -> null
    }

    /** The 确定 of the confirm popup shown last. */
    fun confirm(): View = text(shownPopup().window!!.decorView, "确定")!!

    /** The system ends a screen that has finished: paused, stopped and destroyed. */
    fun ended(screen: Activity) {
        waitFor { screen.isFinishing }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(screen); callActivityOnStop(screen); callActivityOnDestroy(screen)
        }
    }

    /** Opens the list popup of [field], taps its first row and confirms. */
    fun chooseFirst(screen: Activity, field: Int, list: Int, confirm: Int) {
        click(screen, field)
        val popup = shownPopup()
        waitFor { rows(popup.findViewById(list)).isNotEmpty() }
        click(rows(popup.findViewById(list))[0])
        click(popup.findViewById<View>(confirm))
    }

    /** A picture in the gallery: a PNG of one colour, [width] by [height]. */
    fun picture(width: Int, height: Int, color: Int): Uri {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "picture_${width}x$height.png")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Taps [view], then 相册 in the photo popup, and picks [pictures] in the gallery that opens. */
    fun pick(screen: Activity, view: View, vararg pictures: Uri) {
        click(view)
        click(shownPopup().findViewById<View>(R.id.mTvPictureSelectionAlbum))
        val gallery = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val result = Intent().setData(pictures[0])
        if (pictures.size > 1) result.clipData = ClipData.newRawUri("", pictures[0]).apply { pictures.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, result)
    }

    /** The add cell of a picture grid. */
    fun addCell(grid: ViewGroup): View = (0 until grid.childCount).map { grid.getChildAt(it) }
        .flatMap { if (it is ViewGroup) listOf(it) + (0 until it.childCount).map(it::getChildAt) else listOf(it) }
        .first { it.isShown && it.hasOnClickListeners() }

    /** A stroke drawn across a signature pad. */
    fun sign(pad: View) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.8f).forEach { (action, at) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, pad.width * at, pad.height * at, 0))
        }
    }

    /** The picture the Qiniu stand-in serves at [url]. */
    fun uploaded(url: String): Bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }

    /** Whether [picture] holds a dark stroke, as a drawn signature does. */
    fun inked(picture: Bitmap) = IntArray(picture.width * picture.height)
        .apply { picture.getPixels(this, 0, picture.width, 0, 0, picture.width, picture.height) }
        .any { Color.alpha(it) > 128 && Color.red(it) < 64 }
}

/** The account jobs: sign in (password, SMS code), register, reset a forgotten password; the agreement; the first start's consent. */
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
        type(codeScreen, R.id.mPivVerificationCodePhone, resent(codeScreen, "13800000001"))
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertEquals("13800000001", call("/api/doctor/getProfile").asJsonObject["phone"].asString)
    }

    /** 重新发送 once the countdown is over: the code of the screen's own flow is sent again. */
    private fun resent(codeScreen: Activity, phone: String): String {
        code(phone)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60))
        click(codeScreen, R.id.mCvVerificationCodeResend)
        return code(phone)
    }

    /** Phone, the code the stand-in sends (and sends again), new password twice: the flows of 注册 and 忘记密码. */
    private fun verifyAndSetPassword(link: Int, phone: String, password: String): Activity {
        click(loginScreen(), link)
        val verify = next()
        type(verify, R.id.mCetVerifyPhonePhone, phone)
        click(verify, R.id.mTvVerifyPhoneGetVerificationCode)
        val codeScreen = next()
        type(codeScreen, R.id.mPivVerificationCodePhone, resent(codeScreen, phone))
        val setPassword = next()
        type(setPassword, R.id.mCetSetPasswordPassword, password)
        type(setPassword, R.id.mCetSetPasswordConfirmPassword, password)
        click(setPassword, R.id.mTvSetPasswordConfirm)
        return setPassword
    }

    @Test
    fun registerANewDoctorWhoThenFillsInTheBasicInformation() {
        verifyAndSetPassword(R.id.mTvPasswordLoginRegister, "13900000099", "abc123")
        val form = next() as FillInBasicInformationActivity
        assertEquals(false, call("/api/doctor/getProfile").asJsonObject["isCompleteInfo"].asBoolean)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        type(form, R.id.mEtFillInBasicInformationName, "李华")
        type(form, R.id.mEtFillInBasicInformationIDNumber, "110101199001011234")
        click(form, R.id.mFlFillInBasicInformationGender)
        click(shownPopup().findViewById<View>(R.id.mTvGenderSelectionFemale))
        click(form, R.id.mFlFillInBasicInformationBirthday)
        click(shownPopup().findViewById<View>(R.id.mTvTimePickerConfirm))
        click(form, R.id.mFlFillInBasicInformationNation)
        click(shownPopup().findViewById<View>(R.id.mTvNationConfirm))
        chooseFirst(form, R.id.mFlFillInBasicInformationDepartment, R.id.mRvDepartment, R.id.mTvDepartmentConfirm)
        chooseFirst(form, R.id.mFlFillInBasicInformationCertificationCategory, R.id.mRvCertificationCategory, R.id.mTvCertificationCategoryConfirm)
        pick(form, form.findViewById(R.id.mIvFillInBasicInformationIDCardFront), picture(120, 80, Color.RED))
        pick(form, form.findViewById(R.id.mIvFillInBasicInformationIDCardReverse), picture(100, 70, Color.BLUE))
        pick(form, form.findViewById(R.id.mNgvFillInBasicInformationAvatar), picture(64, 64, Color.GREEN))
        pick(form, addCell(form.findViewById(R.id.mNgvFillInBasicInformationQualificationCertificate)),
            picture(90, 60, Color.GRAY), picture(80, 60, Color.YELLOW))
        sign(form.findViewById(R.id.mDvElectronicSignatu))
        click(titleRight(form))

        assertEquals(MainActivity::class.java.name, nextScreen())
        assertTrue(MMKVHelper.user.isCompleteInfo)
        val profile = call("/api/doctor/getProfile").asJsonObject
        assertEquals("李华" to 2, profile["name"].asString to profile["gender"].asInt)
        // each picture's key carries the size of the picked one: front before reverse, certificates as picked
        val pictures = listOf("idCardImage", "avatar", "doctorCertificate").map { profile[it].asString.split(";") }
        assertEquals(listOf(listOf("120", "100"), listOf("64"), listOf("90", "80")), pictures.map { it.map { url -> url.substringAfter("_w").substringBefore("_w") } })
        pictures.flatten().forEach { assertTrue(it, uploaded(it).width > 0) }
        assertTrue(inked(uploaded(profile["electronicSignature"].asString)))
        signIn("13900000099", "abc123")
    }

    @Test
    fun resetAForgottenPassword() {
        val setPassword = verifyAndSetPassword(R.id.mTvPasswordLoginForgetPassword, "13800000001", "newpass1")
        waitFor { setPassword.isFinishing }
        signIn("13800000001", "newpass1")
        assertEquals("密码错误！", answer("/api/doctor/login", doctor("phone" to "13800000001", "password" to "123456"))["message"].asString)
    }

    /** 同意 on the agreement ticks the sign-in form's box when the doctor comes back; a 407 (forced sign-out) ticks none. */
    @Test
    fun acceptingTheAgreementTicksTheBoxAndASignOutAnswerDoesNot() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val box = login.get().findViewById<CheckBox>(R.id.mCbPasswordLoginUserAgreement)
        open(com.melbelia.inquiry.doctor.business.mine.MessageCenterActivity::class.java)   // signed out: answered 407
        waitFor { com.pelvatro.base.latestToastText() == "请先登录！" }
        login.pause().resume()
        assertEquals(false, box.isChecked)
        val link = login.get().findViewById<android.widget.TextView>(R.id.mTvPasswordLoginUserAgreement)
        (link.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java)[0] }.onClick(link)
        click(next(), R.id.btnAgree)
        login.pause().resume()
        assertEquals(true, box.isChecked)
    }

    /** First start: consent is kept by 同意 alone, so granting permissions then 不同意 brings the popup back; a later start opens one splash. */
    @Test
    fun consentIsKeptByAgreeingAloneAndALaterStartOpensOneSplash() {
        val all = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        fun start(answer: Int) = open(GuideActivity::class.java).also {
            it.onRequestPermissionsResult(1020, all, IntArray(all.size) { answer })   // the system's answer to its request
            idle()
        }
        // the app's screens started since the last look (the permission request's screen is the system's)
        fun started() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .mapNotNull { it.component?.className }.filter { it.startsWith("com.melbelia") }.toList()
        val first = start(android.content.pm.PackageManager.PERMISSION_GRANTED)
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancelProtocol))
        assertTrue(first.isFinishing)
        start(android.content.pm.PackageManager.PERMISSION_GRANTED)
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf<String>(), started())

        MMKVHelper.isFirstInstance = false   // as the guide's last page leaves it
        start(android.content.pm.PackageManager.PERMISSION_DENIED)
        assertEquals(listOf(com.melbelia.inquiry.doctor.business.SplashActivity::class.java.name), started())
    }
}
