package com.melbelia.inquiry.doctor.business.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.ConversationGeneralActivity
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.UsersFragment
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.view.CountdownView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The 我的 tab's summary and changing the bound phone, signed in as the seeded doctor. */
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
