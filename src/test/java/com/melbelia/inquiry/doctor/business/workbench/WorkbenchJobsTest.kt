package com.melbelia.inquiry.doctor.business.workbench

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.GetDoctorAfterSaleListStatus
import com.melbelia.inquiry.doctor.business.AfterSaleOrderPendingReturnFragment
import com.melbelia.inquiry.doctor.business.AfterSaleOrderPendingReturnRefundFragment
import com.melbelia.inquiry.doctor.business.AfterSaleOrderUnderReviewFragment
import com.melbelia.inquiry.doctor.business.OrdersAdapter
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The workbench jobs, each through its screen as the app opens it, signed in as the seeded doctor,
 * against the API stand-in; the result is read back from the stand-in.
 */
class WorkbenchJobsTest : ScreenJobs() {

    @Before
    fun signInFirst() = signIn()

    @Test
    fun acceptANewConsultationOrder() {
        val screen = open(InquiryDetailsActivity::class.java, Bundle().apply { putString("id", "101") })
        // the order's part (a fragment chosen by its status) comes with the loaded order
        click(shown(screen, R.id.mTvInquiryDetailsAcceptOrder))
        waitFor { detail("/api/consultOrder/getDoctorConsultDetail", "101")["status"].asInt == 3 }
    }

    @Test
    fun replyToAFreeClinicQuestion() {
        val screen = open(FreeClinicReplyActivity::class.java, Bundle().apply { putString("id", "161") })
        idle()
        type(screen, R.id.mEtFreeClinicReplyMessage, "多喝温水，注意保暖。")
        type(screen, R.id.mEtFreeClinicReplyPrescription, "川贝枇杷膏*1")
        type(screen, R.id.mEtFreeClinicReplyTakingMethod, "每日三次")
        type(screen, R.id.mEtFreeClinicReplyMedicalAdvice, "一周后复诊")
        click(titleRight(screen))
        waitFor { screen.isFinishing }
        val question = detail("/api/freeConsultation/getDetail", "161")
        assertEquals(2, question["status"].asInt)
        assertEquals("多喝温水，注意保暖。", question["doctorReply"].asString)
    }

    @Test
    fun refuseAnAfterSaleRequestWithAReason() {
        val screen = open(RefuseAfterSaleActivity::class.java, Bundle().apply { putString("id", "251") })
        type(screen, R.id.mEtRefuseAfterSaleContent, "商品已拆封")
        click(screen.findViewById<View>(R.id.mTvRefuseAfterSaleRefuse))
        waitFor { screen.isFinishing }
        val afterSale = detail("/api/shopOrderAfterSale/getDoctorAfterSaleDetail", "251")
        assertEquals("商品已拆封", afterSale["refuseReason"].asString)
    }

    /** 处方药审核 → a pending review's 同意: its header shows the patient's name, age and gender; 通过 passes it. */
    @Test
    fun passAPrescriptionDrugReview() {
        val reviews = open(PrescriptionDrugAuditActivity::class.java, Bundle())
        var agree: View? = null
        waitFor { agree = lists(reviews.window.decorView).flatMap { rows(it) }.mapNotNull { it.findViewById<View>(R.id.mBtnPrescriptionDrugAuditAgree) }.firstOrNull(); agree != null }
        click(agree!!)
        val screen = next()
        assertEquals("王强 · 51岁 · 男", screen.findViewById<android.widget.TextView>(R.id.info).text.toString())
        click(titleRight(screen))
        waitFor { detail("/api/prescriptionDrugReview/getDoctorReviewDetail", "261")["status"].asInt == 3 }
    }

    @Test
    fun addAQuickReplyAndSeeItListed() {
        val screen = open(QuickReplyDetailsCommonReplyActivity::class.java, Bundle())
        type(screen, R.id.mEtQuickReplyDetailsContent, "请按时服药")
        click(screen.findViewById<View>(R.id.mTvQuickReplyDetailsSave))
        waitFor { screen.isFinishing }
        val list = call("/api/quickResponse/getQuickResList", JsonObject().apply { addProperty("type", 1); addProperty("page", 1) })
        assertTrue(list.toString().contains("请按时服药"))
    }

    @Test
    fun openTheFreeClinicService() {
        val screen = open(ServiceManagementActivity::class.java, Bundle())
        val list = screen.findViewById<RecyclerView>(R.id.mRvServiceManagement)
        waitFor { (list.adapter?.itemCount ?: 0) >= 5 }
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first {
            it.findViewById<android.widget.TextView>(R.id.mTvServiceManagementTitle)?.text == "公益行服务"
        }
        click(row.findViewById(R.id.mTvServiceManagementOpen))
        waitFor { services().first { it["type"].asInt == 4 }["status"].asInt == 2 }
    }

    /** 咨询管理: 11:00 on a date, then another date, 14:00, two patients, 保存: only the second date's hour is stored with its count,
     *  each tapped hour shows selected, and the day reopened shows its hour selected. */
    @Test
    fun saveAConsultationTimeSlot() {
        val screen = open(DiagnosingManagementActivity::class.java, Bundle())
        val dates = (screen.findViewById<RecyclerView>(R.id.gvCalendar).adapter as DiagnosingManagementActivity.CalendarAdapter).data
        val at = dates.indexOfFirst { it.calendar["property"] == "this" } + 1   // tomorrow: every hour can be chosen
        fun pickDay(screen: DiagnosingManagementActivity, i: Int) {
            click(rows(screen.findViewById(R.id.gvCalendar))[i])
            waitFor { screen.job?.isCompleted == true }
        }
        fun hour(screen: DiagnosingManagementActivity, i: Int) = rows(screen.findViewById(R.id.mRvDiagnosingManagementTime))[i]
        pickDay(screen, at)
        click(hour(screen, 5))   // 11:00
        waitFor { screen.addList.size == 1 }
        assertTrue(hour(screen, 5).isSelected)
        pickDay(screen, at + 1)
        click(hour(screen, 8))   // 14:00
        waitFor { screen.addList.any { it.clockTime == 14 } }
        assertTrue(hour(screen, 8).isSelected)
        click(screen.findViewById(R.id.btn_add))
        click(screen.findViewById(R.id.btn_add))
        click(titleRight(screen))
        waitFor { screen.isFinishing }
        val day = dates[at + 1].calendar
        val date = String.format("%d-%02d-%02d", day["year"], day["month"], day["date"])
        val saved = call("/api/doctorWorkTime/getWorkTimeListOfDate", json("date" to date)).asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(14 to 2), saved.filter { it["maxUserNum"].asInt > 0 }.map { it["clockTime"].asInt to it["maxUserNum"].asInt })
        val again = open(DiagnosingManagementActivity::class.java, Bundle())
        pickDay(again, at + 1)
        val hours = rows(again.findViewById(R.id.mRvDiagnosingManagementTime))
        assertEquals(listOf(8), hours.indices.filter { hours[it].isSelected })
    }

    /** 咨询患者 on a 服务中 image-text order opens its chat, whose notice counts from the consultation's start. */
    @Test
    fun openTheChatOfAConsultationInService() {
        val details = open(InquiryDetailsActivity::class.java, Bundle().apply { putString("id", "103") })
        click(shown(details, R.id.mTvInquiryDetailsAdvisoryPatient))
        val chat = next()
        val notice = chat.findViewById<com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout>(R.id.chat_layout).noticeLayout.content
        // the seeded consultation began days ago: past its first day the notice counts the days the record stays open
        waitFor { notice.text.contains("聊天记录") }
    }

    /** 入驻机构 → a 待发货 row's 发货 → company, number, 发货: the order is shipped and its row shows it. */
    @Test
    fun shipAClinicOrderFromItsRow() {
        val screen = open(DrugOrderManagementActivity::class.java, Bundle())
        screen.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mVpDrugOrderManagementContainer).currentItem = 2
        var ship: View? = null
        waitFor { ship = lists(screen.window.decorView).flatMap { rows(it) }.mapNotNull { it.findViewById<View>(R.id.mTvOrderShip) }.firstOrNull(); ship != null }
        click(ship!!)
        val form = next()
        click(form.findViewById(R.id.mLlShipCompany))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val popup = ShadowDialog.getLatestDialog()
        waitFor { popup.findViewById<ViewGroup>(R.id.mFlLogisticsCompanyContainer).childCount > 0 }   // the companies' picker
        click(popup.findViewById(R.id.mTvLogisticsCompanyConfirm))
        type(form, R.id.mEtShipShipmentNumber, "SF1000000002")
        click(titleRight(form))
        waitFor { form.isFinishing }
        val row = call("/api/normalPrescription/getListOfClinics", JsonObject().apply { addProperty("page", 1) }).asJsonArray
            .map { it.asJsonObject }.first { it["id"].asString == "232" }
        assertEquals(3, row["shopOrder"].asJsonObject["status"].asInt)
        val order = detail("/api/shopOrder/getClinicsShopOrderDetail", row["shopOrder"].asJsonObject["id"].asString)
        assertEquals("顺丰速运", order["deliveryCompany"].asString)
        assertEquals("SF1000000002", order["expressNo"].asString)
    }

    /** 开通 图文 and 语音: the typed first-visit and follow-up prices and minutes are what the service gets. */
    @Test
    fun openPaidServicesWithTheTypedPrices() {
        fun settings(screen: Activity, values: Map<Int, String>) {
            // the screen checks the typed values against the service's limits, which it loads first
            val limit = ServiceSettingsActivity::class.java.getDeclaredField("serviceLimit").apply { isAccessible = true }
            waitFor { titleRight(screen).isShown && limit.get(screen) != null }
            values.forEach { (id, text) -> type(screen, id, text) }
            click(titleRight(screen))
            waitFor { screen.isFinishing }
        }
        val opening = { code: Long -> Bundle().apply { putString("id", ""); putLong("type", code) } }
        settings(open(ServiceSettingsImageTextActivity::class.java, opening(1)), mapOf(R.id.mEtServiceSettingsSittingPrice to "30", R.id.mEtServiceSettingsFollowUpPrice to "20"))
        val imageText = services().first { it["type"].asInt == 1 }
        assertEquals(listOf(2, 30, 20), listOf(imageText["status"].asInt, imageText["treatedPrice"].asInt, imageText["retreatedPrice"].asInt))
        settings(open(ServiceSettingsVoiceActivity::class.java, opening(2)), mapOf(R.id.mEtServiceSettingsSittingPrice to "50", R.id.mEtServiceSettingsSittingMinutes to "15",
            R.id.mEtServiceSettingsFollowUpPrice to "40", R.id.mEtServiceSettingsFollowUpMinutes to "10"))
        val voice = services().first { it["type"].asInt == 2 }
        assertEquals(listOf(50, 15, 40, 10), listOf("treatedPrice", "treatedMinuteUnit", "retreatedPrice", "retreatedMinuteUnit").map { voice[it].asInt })
    }

    /** 药品订单: a consult-type filter, then 全部, which lists every order again; 入驻机构 keeps its own filter meanwhile. */
    @Test
    fun filterDrugOrdersThenListThemAll() {
        val screen = open(DrugOrderManagementActivity::class.java, Bundle())
        val page = { type: Class<*> -> screen.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView() }
        val pages = screen.findViewById<ViewGroup>(R.id.mDtlDrugOrderManagement)
        val clinic = page(DrugOrderManagementActivity.PreparationPharmacyFragment::class.java)
        val clinicList = clinic.findViewById<RecyclerView>(R.id.mRvRefreshList)
        click(pages.getChildAt(2))   // 入驻机构
        waitFor { (clinicList.adapter?.itemCount ?: 0) == 2 }
        click(clinic.findViewById<ViewGroup>(R.id.mDslDrugOrderManagementType).getChildAt(1))   // 图文问诊
        waitFor { clinicList.adapter!!.itemCount == 0 }
        click(pages.getChildAt(0))   // 在线商城
        val mall = page(DrugOrderManagementActivity.OnlineShoppingMallFragment::class.java)
        val tabs = mall.findViewById<ViewGroup>(R.id.mDslDrugOrderManagementType)
        val list = mall.findViewById<RecyclerView>(R.id.mRvRefreshList)
        waitFor { (list.adapter?.itemCount ?: 0) == 1 }
        click(tabs.getChildAt(2))   // 语音问诊
        waitFor { list.adapter!!.itemCount == 0 }
        click(tabs.getChildAt(0))   // 全部
        waitFor { list.adapter!!.itemCount == 1 }
        // every request the taps started is answered: whatever 入驻机构 reloaded is on its list
        waitFor { rxhttp.RxHttpPlugins.getOkHttpClient().dispatcher.runningCallsCount() == 0 }
        click(pages.getChildAt(2))
        assertEquals(0, clinicList.adapter!!.itemCount)
    }

    /** 查看评价 from a 入驻机构 order's details: its evaluation hidden by the 隐藏 its row shows, then shown again by 显示; the server follows. */
    @Test
    fun viewAnOrdersEvaluationFromItsDetailsThenHideAndShowIt() {
        val details = open(DrugOrderDetailsActivity::class.java, Bundle().apply { putString("id", "214"); putString("id1", "") })
        click(shown(details, R.id.mTvDrugOrderDetailsViewEvaluation))
        val evaluation = next()
        val list = evaluation.window.decorView.findViewById<RecyclerView>(R.id.mRvRefreshList)
        val comment = { call("/api/goodsComment/getOrderComment", JsonObject().apply { addProperty("orderId", 214) }).asJsonArray[0].asJsonObject }
        // the one button the row shows, once the list has drawn the comment in its state
        val shown = { id: Int -> var button: View? = null; waitFor { button = rows(list).firstOrNull()?.findViewById<View>(id)?.takeIf { it.isShown }; button != null }; button!! }
        click(shown(R.id.mTvEvaluationDisable))
        waitFor { !comment()["isEnabled"].asBoolean }
        click(shown(R.id.mTvEvaluationEnable))
        waitFor { comment()["isEnabled"].asBoolean }
    }

    /** 售后订单: after 通过退款 the row is redrawn in its new state. */
    @Test
    fun passARefundAndSeeTheRowsNewState() {
        val screen = open(AfterSaleOrderActivity::class.java, Bundle())
        click(screen.findViewById<ViewGroup>(R.id.mDtlAfterSaleOrder).getChildAt(4))   // 待退款
        val list = screen.supportFragmentManager.fragments.first { it is AfterSaleOrderPendingReturnRefundFragment }.requireView().findViewById<RecyclerView>(R.id.mRvRefreshList)
        val row = { list.measure(0, 0); list.layout(0, 0, 1080, 4000); list.getChildAt(0) }
        waitFor { row()?.findViewById<View>(R.id.mTvOrderPassRefund) != null }
        click(row().findViewById(R.id.mTvOrderPassRefund))
        waitFor { detail("/api/shopOrderAfterSale/getDoctorAfterSaleDetail", "252")["status"].asInt == 5 }
        waitFor { row()?.findViewById<View>(R.id.mTvOrderPassRefund) == null && row()?.findViewById<View>(R.id.mTvOrderTitle) != null }
    }

    /** 售后订单: 通过申请 on a return-and-refund request under review: it waits for the goods, under 待回寄. */
    @Test
    fun passAReturnRequestAndFindItUnderPendingReturn() {
        val screen = open(AfterSaleOrderActivity::class.java, Bundle())
        val list = { tab: Class<*> -> screen.supportFragmentManager.fragments.first { tab.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.mRvRefreshList) }
        val underReview = list(AfterSaleOrderUnderReviewFragment::class.java)
        waitFor { (underReview.adapter?.itemCount ?: 0) > 0 }
        val at = (underReview.adapter as OrdersAdapter).data.indexOfFirst { it.type == 2 }
        click(rows(underReview)[at].findViewById(R.id.mTvOrderPassApply))
        waitFor { rows(underReview)[at].findViewById<View>(R.id.mTvOrderPassApply) == null }   // the row redrawn in its new state
        click(screen.findViewById<ViewGroup>(R.id.mDtlAfterSaleOrder).getChildAt(3))   // 待回寄
        val pendingReturn = list(AfterSaleOrderPendingReturnFragment::class.java)
        waitFor { (pendingReturn.adapter?.itemCount ?: 0) == 1 }
        assertEquals("253", (pendingReturn.adapter as OrdersAdapter).data[0].id)
    }

    /** 售后状态 of two requests under review (251, then 253) open: 同意 in the first agrees to 251, and 253 stays under review. */
    @Test
    fun agreeingInTheEarlierOfTwoOpenAfterSalesAgreesThatOne() {
        val underReview = { id: String -> Bundle().apply { putSerializable("statusType", GetDoctorAfterSaleListStatus.UNDER_REVIEW); putString("id", id) } }
        val first = open(AfterSaleStatusActivity::class.java, underReview("251"))
        toBack(first)
        val second = open(AfterSaleStatusActivity::class.java, underReview("253"))
        toBack(second); toFront(first)
        waitFor { (shown(first, R.id.mTvOrderSn) as android.widget.TextView).text.isNotEmpty() }   // its details loaded
        click(shown(first, R.id.mTvAgree))
        waitFor { detail("/api/shopOrderAfterSale/getDoctorAfterSaleDetail", "251")["status"].asInt != 1 }
        assertEquals(1, detail("/api/shopOrderAfterSale/getDoctorAfterSaleDetail", "253")["status"].asInt)
    }

    /** 结束咨询: a drug deleted from the rows leaves the typed 用法 as it is, and the 健康方案 follows the rows. */
    @Test
    fun deletingADrugKeepsTheTypedDirectionsWhenEndingAConsultation() {
        call("/api/doctorPocket/addGoods", json("goodsSkuId" to "191", "num" to 2))
        call("/api/doctorPocket/addGoods", json("goodsSkuId" to "194", "num" to 1))
        val screen = open(EndConsultationActivity::class.java, Bundle().apply { putString("id", "101") })
        val drugs = screen.findViewById<RecyclerView>(R.id.mRvEndConsultationDrug)
        val plan = { screen.findViewById<android.widget.TextView>(R.id.mEtEndConsultationPrescription).text.toString() }
        waitFor { (drugs.adapter?.itemCount ?: 0) == 2 }
        type(screen, R.id.mEtEndConsultationTakingMethod, "每日三次")
        click(rows(drugs).first { texts(it).contains("参苓白术丸") }.findViewById(R.id.mViewDrugDelete))
        waitFor { plan() == "香砂养胃丸*2" }   // reloaded from the pocket
        assertEquals("每日三次", screen.findViewById<android.widget.TextView>(R.id.mEtEndConsultationTakingMethod).text.toString())
    }

    private fun lists(root: View): List<RecyclerView> = when (root) {
        is RecyclerView -> if (root.id == R.id.mRvRefreshList) listOf(root) else emptyList()
        is ViewGroup -> (0 until root.childCount).flatMap { lists(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun services() = call("/api/doctorConsultation/getDoctorServiceList", JsonObject()).asJsonArray.map { it.asJsonObject }

    private fun detail(path: String, id: String) = call(path, JsonObject().apply { addProperty("id", id) }).asJsonObject
}
