package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apistub.ApiServer
import com.google.gson.JsonObject
import com.angcyo.tablayout.DslTabLayout
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.app.App
import com.melbelia.inquiry.doctor.business.ConversationGeneralActivity
import com.melbelia.inquiry.doctor.business.ConversationServiceActivity
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.UsersFragment
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import com.pelvatro.base.latestToastText
import com.pelvatro.base.view.ninegrid.NineGridView
import com.tencent.imsdk.v2.IMService
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.view.gloading.GloadingAdapter
import com.pelvatro.base.view.gloading.GloadingHelper
import com.pelvatro.base.view.CountdownView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The 我的 tab's summary, changing the bound phone, the electronic signature and the expert certification, signed in as the seeded doctor. */
class MineJobsTest : ScreenJobs() {

    @Before
    fun signInFirst() = signIn()

    @Test
    fun theMineTabShowsTheSummaryAndReloadsItWhenShownAgain() {
        val main = open(MainActivity::class.java)
        val tabs = main.findViewById<DslTabLayout>(R.id.mDtlMainTab)
        tabs.setCurrentItem(4)
        val name = { main.findViewById<TextView>(R.id.mTvMineName)?.text?.toString() }
        waitFor { name() == "张明" }
        assertEquals("13800000001", main.findViewById<TextView>(R.id.mTvMinePhone).text.toString())
        assertTrue(main.findViewById<TextView>(R.id.mTvMineBalance).text.contains("1280.50"))
        // an edit made elsewhere shows when the doctor comes back to the tab
        call("/api/doctor/updateProfile", doctor("name" to "张明远"))
        tabs.setCurrentItem(0)
        tabs.setCurrentItem(4)
        waitFor { name() == "张明远" }
    }

    private fun stepOne() = open(SetUpActivity::class.java).let { click(it, R.id.mLlSetUpChangePhoneNumber); next() }

    @Test
    fun changeTheBoundPhoneInTwoSteps() {
        var step = stepOne()
        for (phone in listOf("13800000001", "13800000077")) {
            type(step, R.id.mEtChangePhoneNumberPhone, phone)
            click(step, R.id.mCvChangePhoneNumberSendVerificationCode)
            type(step, R.id.mEtChangePhoneNumberVerificationCode, code(phone))
            click(step, R.id.mTvChangePhoneNumberNext)
            if (phone == "13800000001") step = next()   // the second step, with the old phone's token
        }
        waitFor { step.isFinishing }
        assertEquals("13800000077", call("/api/doctor/getProfile").asJsonObject["phone"].asString)
        assertEquals("13800000077", MMKVHelper.user.phone)
    }

    @Test
    fun aRefusedCodeRequestMakesTheSendButtonUsableAgain() {
        val step = stepOne()
        val send = step.findViewById<CountdownView>(R.id.mCvChangePhoneNumberSendVerificationCode)
        type(step, R.id.mEtChangePhoneNumberPhone, "13800000002")   // not the bound phone
        click(send)
        assertTrue(send.isCounting)
        waitFor { !send.isCounting && send.isEnabled }
    }

    /** The screen a row of the 我的 tab opens. */
    private fun fromTheMineTab(row: Int): Activity {
        val main = open(MainActivity::class.java)
        main.findViewById<DslTabLayout>(R.id.mDtlMainTab).setCurrentItem(4)
        waitFor { main.findViewById<View>(row)?.isShown == true }
        click(main, row)
        return next()
    }

    private fun signatureIsInked() = inked(uploaded(call("/api/doctor/getProfile").asJsonObject["electronicSignature"].asString))

    @Test
    fun drawAndSaveTheElectronicSignature() {
        val screen = fromTheMineTab(R.id.mTvMineElectronicSignature)
        waitFor { screen.findViewById<View>(R.id.mDvElectronicSignature).isShown }
        sign(screen.findViewById(R.id.mDvElectronicSignature))
        click(screen, R.id.mTvElectronicSignatureSave)
        waitFor { screen.isFinishing }
        assertTrue(signatureIsInked())
    }

    /** Saving again while the stored signature is shown (its pad hidden) keeps that signature. */
    @Test
    fun savingWhileTheStoredSignatureIsShownKeepsIt() {
        drawAndSaveTheElectronicSignature()
        val saved = call("/api/doctor/getProfile").asJsonObject["electronicSignature"].asString
        val again = fromTheMineTab(R.id.mTvMineElectronicSignature)
        waitFor { again.findViewById<View>(R.id.mIvElectronicSignature).isShown }
        click(again, R.id.mTvElectronicSignatureSave)
        waitFor { again.isFinishing }
        assertEquals(saved, call("/api/doctor/getProfile").asJsonObject["electronicSignature"].asString)
    }

    /** 专家认证 from the 我的 tab, with the app's own status views (which App.init installs at the splash). */
    private fun certification(): Activity {
        GloadingHelper.init(GloadingAdapter())
        return fromTheMineTab(R.id.mTvMineDoctorCertification)
    }

    /** 专家认证 of the seeded doctor shows its passed certification, and 重新认证 there re-certifies. */
    @Test
    fun theExpertCertificationShowsThePassedOne() {
        val screen = certification()
        shown(screen, R.id.mTvCertificationPassedName)
        assertEquals("张明", screen.findViewById<TextView>(R.id.mTvCertificationPassedName).text.toString())
        assertEquals("执业医师", screen.findViewById<TextView>(R.id.mTvCertificationPassedCategory).text.toString())
        click(titleRight(screen))
        assertEquals(RecertificationActivity::class.java.name, nextScreen())
    }

    /** The platform passes (2) or refuses (3) the doctor's certification (its decision, written into the stand-in's store). */
    private fun decided(status: Int, reason: String = "") = synchronized(ApiServer::class.java) {
        val store = ApiServer::class.java.getDeclaredMethod("coll", String::class.java).apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (store.invoke(null, "certification") as List<JsonObject>).single().apply { addProperty("status", status); addProperty("refuseReason", reason) }
    }

    /** After a refusal, 专家认证's 重新认证, the form filled, signed on the pad when it is shown, and sent. */
    private fun reApply(padShown: Boolean) {
        decided(3, "证书不清晰")
        val screen = certification()
        click(shown(screen, R.id.mTvCertificationNotPassedRecertify))
        assertEquals(padShown, screen.findViewById<View>(R.id.mDvElectronicSignatur).isShown)
        type(screen, R.id.mEtDoctorCertificationIDNumber, "110101199001011237")
        chooseFirst(screen, R.id.mFlDoctorCertificationCategory, R.id.mRvCertificationCategory, R.id.mTvCertificationCategoryConfirm)
        chooseFirst(screen, R.id.mFlDoctorCertificationDepartment, R.id.mRvDepartment, R.id.mTvDepartmentConfirm)
        pick(screen, screen.findViewById(R.id.mIvDoctorCertificationIDCardFront), picture(120, 80, Color.RED))
        pick(screen, screen.findViewById(R.id.mIvDoctorCertificationIDCardReverse), picture(100, 70, Color.BLUE))
        pick(screen, addCell(screen.findViewById(R.id.mNgvDoctorCertificationQualificationCertificate)), picture(90, 60, Color.GRAY))
        if (padShown) sign(screen.findViewById(R.id.mDvElectronicSignatur))
        click(titleRight(screen))
        // sent, the screen turns to 'pending review'
        waitFor { !titleRight(screen).isShown }
        assertEquals(1, call("/api/doctorCertification/getCertificationInfo").asJsonObject["status"].asInt)
    }

    /** Re-applying for 专家认证 after a refusal: the signature drawn the first time is saved, and kept the next time (its pad hidden). */
    @Test
    fun reApplyingForTheExpertCertificationAfterARefusalKeepsTheSavedSignature() {
        reApply(padShown = true)
        assertTrue(signatureIsInked())
        val saved = call("/api/doctor/getProfile").asJsonObject["electronicSignature"].asString
        reApply(padShown = false)
        assertEquals(saved, call("/api/doctor/getProfile").asJsonObject["electronicSignature"].asString)
    }

    /** A re-applied 专家认证, once the platform passes it, shows the category and department chosen by name. */
    @Test
    fun aPassedResubmissionShowsItsCategoryAndDepartmentByName() {
        reApply(padShown = true)
        decided(2)
        val screen = certification()
        shown(screen, R.id.mTvCertificationPassedName)
        assertEquals("执业医师", screen.findViewById<TextView>(R.id.mTvCertificationPassedCategory).text.toString())
        assertEquals("中医内科", screen.findViewById<TextView>(R.id.mTvCertificationPassedDepartment).text.toString())
    }

    /** 系统消息 (from 消息中心) and 帮助中心 (from 设置): a tapped row opens its detail. */
    @Test
    fun aSystemMessageAndAHelpArticleOpenFromTheirRows() {
        for ((screen, entry, detail) in listOf(
            Triple(MessageCenterActivity::class.java, R.id.mLlMessageCenterSystemMessage, SystemMessageDetailActivity::class.java),
            Triple(SetUpActivity::class.java, R.id.mLlSetUpHelpCenter, HelpDetailActivity::class.java))) {
            click(open(screen), entry)
            val list = next().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRvRefreshList)
            waitFor { (list.adapter?.itemCount ?: 0) > 0 }
            click(rows(list)[0])
            assertEquals(detail.name, nextScreen())
        }
    }

    /** A text message to the signed-in doctor from the seeded patient or the customer service. */
    private fun messageFrom(txId: String, name: String) {
        App.init(RuntimeEnvironment.getApplication())
        waitFor { IMService.conversation(false, txId) != null }   // signed in to IM
        // the IM service lives on in this process: forget the conversations of earlier tests
        IMService.conversations().forEach { IMService.clearLocal(it.isGroup, it.id) }
        IMService.deliver(txId, name, null, null, V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, "您好")
    }

    /** The 我的 badge: a patient's unread message plus the unread system message. */
    @Test
    fun unreadMessagesCountOnTheMineBadge() {
        val patient = call("/api/appUser/getPatientList", json("page" to 1)).asJsonArray[0].asJsonObject
        messageFrom(patient["txId"].asString, patient["name"].asString)
        val tabs = open(MainActivity::class.java).findViewById<DslTabLayout>(R.id.mDtlMainTab)
        val badges = DslTabLayout::class.java.getDeclaredField("badges").apply { isAccessible = true }.get(tabs) as SparseArray<*>
        waitFor { badges[4] == "2" }
    }

    /** The located city (the location stand-in's) becomes the doctor's city when the app starts. */
    @Test
    fun theLocatedCityBecomesTheDoctorsCity() {
        call("/api/doctor/setCity", json("id" to 678))
        open(MainActivity::class.java)
        waitFor { call("/api/doctor/getProfile").asJsonObject["area"].asString == "广州市" }
    }

    /** 消息中心: the unread system message is marked 新; the service's conversation opens the service chat. */
    @Test
    fun theMessageCentreMarksTheUnreadAndOpensTheServiceChat() {
        messageFrom(MMKVHelper.user.customerServiceTxId, "客服")
        val centre = open(MessageCenterActivity::class.java)
        waitFor { centre.findViewById<View>(R.id.tvUnreadMessageNum).visibility == View.VISIBLE }
        val list = centre.findViewById<ConversationLayout>(R.id.conversation_layout).conversationList
        waitFor { list.adapter?.itemCount == 1 }
        click(rows(list)[0])
        assertEquals(ConversationServiceActivity::class.java.name, nextScreen())
    }

    @Test
    fun checkForUpdatesAnswers() {
        click(open(SetUpActivity::class.java), R.id.mLlSetUpCheckUpdate)
        waitFor { latestToastText() == "当前为最新版本" }
    }

    /** 编辑入驻机构: the edit changes that clinic (its pictures uploaded before). */
    @Test
    fun editAClinicChangesThatClinic() {
        call("/api/clinics/updateClinics", com.google.gson.JsonObject().apply { add("clinics", json("id" to 51, "image" to "cover.jpg", "certificationImage" to "licence.jpg")) })
        val edit = open(EditClinicActivity::class.java, Bundle().apply { putString("id", "51") })
        val name = edit.findViewById<TextView>(R.id.mEtEditClinicName)
        waitFor { name.text.toString() == "明德中医诊所" }
        type(edit, R.id.mEtEditClinicName, "明德中医馆")
        edit.findViewById<CheckBox>(R.id.mCbVerificationCodeLoginUserAgreementEdit).isChecked = true
        click(edit, R.id.btnAuthentication)
        val mine = { call("/api/clinics/getMyClinics").asJsonArray.map { it.asJsonObject } }
        waitFor { mine()[0]["name"].asString == "明德中医馆" }
        assertEquals(listOf(51), mine().map { it["id"].asInt })
    }

    /** 入驻医院: picking a city in the filter lists that city's clinics. */
    @Test
    fun theCityFilterListsThatCitysClinics() {
        val screen = open(BindingClinicActivity::class.java)
        idle()
        click(screen, R.id.mLlBindingClinicsCity)
        lateinit var cities: RecyclerView
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.mRvCityPickerCity)?.also { cities = it }?.adapter?.itemCount ?: 0 > 0 }
        click(rows(cities).first { texts(it).contains("深圳市") })
        val list = screen.findViewById<RecyclerView>(R.id.mRvRefreshList)
        waitFor { rows(list).map { texts(it) }.let { it.size == 1 && it[0].contains("南山中医门诊部") } }
    }

    /** 荣誉证书: a picture added and saved becomes the doctor's honours. */
    @Test
    fun honoursSave() {
        val screen = open(HonorCertificateActivity::class.java)
        waitFor { screen.findViewById<View>(R.id.mLlTitleRight).let { it is android.view.ViewGroup && it.childCount > 0 } }
        val grid = screen.findViewById<NineGridView>(R.id.mNgvHonorCertificate)
        val add = (NineGridView::class.java.getDeclaredField("releaseViews").apply { isAccessible = true }.get(grid) as Array<*>)[0] as View
        pickPicture(screen, add)
        click(titleRight(screen))
        waitFor { screen.isFinishing }
        assertTrue(call("/api/doctor/getProfile").asJsonObject["honor"].asString.matches(Regex("http://127\\.0\\.0\\.1:\\d+/files/.+")))
    }

    @Test
    fun aStudentsRowAndAFansRowOpenAChat() {
        val screen = open(MyStudentsOrFansActivity::class.java)
        for (page in 0..1) {
            screen.findViewById<ViewPager>(R.id.mVpMyStudentsOrFansContainer).currentItem = page
            val list = { screen.supportFragmentManager.fragments.filterIsInstance<UsersFragment>()[page].view?.findViewById<RecyclerView>(R.id.mRvRefreshList) }
            waitFor { (list()?.adapter?.itemCount ?: 0) > 0 }
            click(rows(list()!!).first().findViewById(R.id.mViewSelectPatientChat))
            assertEquals(ConversationGeneralActivity::class.java.name, nextScreen())
        }
    }
}
