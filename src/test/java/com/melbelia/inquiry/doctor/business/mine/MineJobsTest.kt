package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.angcyo.tablayout.DslTabLayout
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.view.CountdownView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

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

    @Test
    fun applyForTheExpertCertificationWithADrawnSignature() {
        val screen = fromTheMineTab(R.id.mTvMineDoctorCertification)
        waitFor { screen.findViewById<View>(R.id.mDvElectronicSignatur).isShown }
        type(screen, R.id.mEtDoctorCertificationIDNumber, "110101199001011237")
        chooseFirst(screen, R.id.mFlDoctorCertificationCategory, R.id.mRvCertificationCategory, R.id.mTvCertificationCategoryConfirm)
        chooseFirst(screen, R.id.mFlDoctorCertificationDepartment, R.id.mRvDepartment, R.id.mTvDepartmentConfirm)
        pick(screen, screen.findViewById(R.id.mIvDoctorCertificationIDCardFront), picture(120, 80, Color.RED))
        pick(screen, screen.findViewById(R.id.mIvDoctorCertificationIDCardReverse), picture(100, 70, Color.BLUE))
        pick(screen, addCell(screen.findViewById(R.id.mNgvDoctorCertificationQualificationCertificate)), picture(90, 60, Color.GRAY))
        sign(screen.findViewById(R.id.mDvElectronicSignatur))
        click(titleRight(screen))
        // sent and signed, the screen turns to 'pending review'
        waitFor { !titleRight(screen).isShown }
        assertEquals(1, call("/api/doctorCertification/getCertificationInfo").asJsonObject["status"].asInt)
        assertTrue(signatureIsInked())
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
}
