package com.melbelia.inquiry.doctor.business.pharmacy

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.angcyo.tablayout.DslTabLayout
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsAddOnlineShoppingMallActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderSettingsActivity
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The pocket (药袋) of the online mall: add goods, change their quantity, remove them, push them to a patient. */
class PharmacyJobsTest : ScreenJobs() {

    @Before
    fun signInFirst() = signIn()

    private fun pocket() = call("/api/doctorPocket/getPocketList").asJsonObject["doctorPocketList"].asJsonArray.map { it.asJsonObject }

    private fun mall() = open(OnlineShoppingMallActivity::class.java)

    /** The popup shown last, once it is not [other]. */
    private fun popup(other: Dialog? = null): Dialog {
        // A popup opened from another popup leaves the first one as the latest dialog until the
        // new one shows; passing that first one as other makes the wait hold out for the new one.
        waitFor { ShadowDialog.getLatestDialog().let { it != null && it !== other && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    private fun row(list: RecyclerView, id: Int): View {
        // rows only returns children once the adapter has items; without this wait, rows(list)[0]
        // could fail on an empty list.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        return rows(list)[0].findViewById(id)
    }

    @Test
    fun addGoodsWithTheSpecShownFirst() {
        val mall = mall()
        click(row(mall.findViewById(R.id.mRvRefreshList), R.id.mTvDrugMallAdd))
        // the first spec is chosen when the popup opens; confirming adds that SKU
        click(popup().findViewById<View>(R.id.mTvDrugSpecQuantityConfirm))
        waitFor { pocket().size == 1 }
        // The spec chosen first when the popup opened is the SKU with id 191, added once.
        assertEquals(191, pocket()[0]["goodsSku"].asJsonObject["id"].asInt)
        assertEquals(1, pocket()[0]["num"].asInt)
    }

    @Test
    fun changeTheQuantityOfAddedGoodsThenRemoveThem() {
        // The pocket is seeded before the mall opens, so the mall loads it as it starts.
        call("/api/doctorPocket/addGoods", json("goodsSkuId" to "191", "num" to 1))
        val mall = mall()
        waitFor { pocket().isNotEmpty() }
        // Lets the mall finish the pocket load it started, which the quantity button depends on.
        idle()
        click(mall, R.id.mFlOnlineShoppingMallQuantity)
        val added = popup()
        val list = added.findViewById<RecyclerView>(R.id.mRvAddedDrug)
        click(row(list, R.id.mLlDrugInfo))
        // The spec popup opens over the added-goods popup, so this waits past added.
        val spec = popup(added)
        click(spec.findViewById<View>(R.id.mViewDrugSpecQuantityPlus))
        click(spec.findViewById<View>(R.id.mTvDrugSpecQuantityConfirm))
        // Plus raises the count from 1 to 2, and confirming writes it to the pocket.
        waitFor { pocket()[0]["num"].asInt == 2 }
        // The row of the still-open list is reused; its delete empties the pocket.
        click(row(list, R.id.mViewDrugDelete))
        waitFor { pocket().isEmpty() }
    }

    /** 下一步 → 选择用户 → 推送产品: the pocket pushed to the patient picked becomes an order for that patient; a product deleted there is not pushed. */
    @Test
    fun pushThePocketToAPatient() {
        call("/api/doctorPocket/addGoods", json("goodsSkuId" to "191", "num" to 2))
        call("/api/doctorPocket/addGoods", json("goodsSkuId" to "194", "num" to 1))
        val mall = mall()
        // The count shown is the seeded nums added up: 2 + 1 = 3.
        waitFor { mall.findViewById<TextView>(R.id.mTvOnlineShoppingMallQuantity).text.toString() == "3" }
        click(mall, R.id.mTvOnlineShoppingMallNextStep)
        click(text(popup().window!!.decorView, "选择用户")!!)
        click(row(next().findViewById(R.id.mRvRefreshList), R.id.mTvSelectPatientSelect))
        val push = next() as PushProductActivity
        val drugs = push.findViewById<RecyclerView>(R.id.mRvPushProductDrug)
        row(drugs, R.id.mTvDrugName)
        // Deletes the product named 参苓白术丸; the later check expects SKU 191 with num 2 to remain.
        click(rows(drugs).first { it.findViewById<TextView>(R.id.mTvDrugName).text == "参苓白术丸" }.findViewById(R.id.ivNormalItemDeleteItem))
        // Both the server pocket and the screen's own goods list must drop to one before pushing,
        // or the push could still carry the deleted product.
        waitFor { pocket().size == 1 && push.pushProduct.goodsList?.size == 1 }
        click(titleRight(push))
        val pushed = { call("/api/normalPrescription/getListOfPlatform", json("shopType" to 1, "consultType" to 5, "page" to 1)).asJsonArray }
        waitFor { pushed().size() == 1 }
        val order = pushed()[0].asJsonObject
        // The order belongs to the patient in the first row of the chooser.
        assertEquals(11, order["appUser"].asJsonObject["id"].asInt)
        val goods = order["goodsList"].asJsonArray[0].asJsonObject
        assertEquals(191, goods["goodsSku"].asJsonObject["id"].asInt)
        assertEquals(2, goods["num"].asInt)
        waitFor { push.isFinishing }
    }

    /** 入驻机构: goods added from the clinic's list show in its pocket count. */
    @Test
    fun goodsAddedInASettledClinicShowInItsCount() {
        val clinic = open(PreparationPharmacyActivity::class.java, android.os.Bundle().apply { putString("clinicsId", "51") })
        click(row(clinic.findViewById(R.id.mRvRefreshList), R.id.mTvDrugMallAdd))
        click(popup().findViewById<View>(R.id.mTvDrugSpecQuantityConfirm))
        waitFor { pocket().size == 1 }
        // The count text updates only after the add reaches the pocket, so it gets its own wait.
        waitFor { clinic.findViewById<android.widget.TextView>(R.id.mTvPreparationPharmacySeveral).text.toString() == "共：1种产品" }
    }

    /** 药房 → 制剂药房: the doctor's own clinic and its passed binding are offered; the one picked shows its own card and goods. */
    @Test
    fun theBoundClinicPickedInThePharmacyShowsItsOwnCard() {
        val main = open(MainActivity::class.java)
        // Tab 1 shows the pharmacy page; its view may arrive with a fragment, hence shown.
        main.findViewById<DslTabLayout>(R.id.mDtlMainTab).setCurrentItem(1)
        click(shown(main, R.id.mFlPharmacyPreparationPharmacy))
        val chooser = popup().window!!.decorView
        // The chooser shows exactly these two clinic names, in this order.
        assertEquals(listOf("明德中医诊所", "仁和堂国医馆"), texts(chooser))
        click(text(chooser, "仁和堂国医馆")!!)
        val clinic = next()
        waitFor { clinic.findViewById<TextView>(R.id.mTvPreparationPharmacyName).text.toString() == "仁和堂国医馆" }
        val goods = clinic.findViewById<RecyclerView>(R.id.mRvRefreshList)
        waitFor { (goods.adapter?.itemCount ?: 0) > 0 }
        val shown = rows(goods).flatMap { texts(it) }
        // Goods of the other clinic must not leak into the one picked.
        assertTrue(shown.toString(), "仁和润肺膏" in shown && "明德养胃膏" !in shown)
    }

    /** 分类: the first category is chosen on open, and its children show. */
    @Test
    fun theCategoryScreenOpensWithTheFirstCategorysChildren() {
        val screen = open(OnlineShoppingMallCategoryActivity::class.java)
        val second = screen.findViewById<RecyclerView>(R.id.mRvMallCategorySecondLevel)
        // rows lays the list out again on each poll, so children added later are seen.
        waitFor { rows(second).flatMap { texts(it) }.contains("脾胃用药") }
    }

    /** 商品详情: 选择规格 (its first spec shown chosen), then 加入药箱 adds that SKU. */
    @Test
    fun theSpecChosenInTheDetailsGoesIntoThePocket() {
        val details = open(DrugDetailsActivity::class.java, Bundle().apply { putString("goodsId", "181"); putString("bigType", "onlineShoppingMall") })
        click(details, R.id.mTvDrugDetailsSpec)
        click(popup().findViewById<View>(R.id.mTvDrugSpecQuantityConfirm))
        // The spec confirmed in the popup is what this button adds, and it is expected to be SKU
        // 191.
        click(details, R.id.mTvAddedDrug)
        waitFor { pocket().size == 1 }
        assertEquals(191, pocket()[0]["goodsSku"].asJsonObject["id"].asInt)
    }

    /** 方单编辑, 药膳房 tab: a product removed in 编辑 leaves the saved order and the list row. */
    @Test
    fun removeAProductFromAChineseMedicineMallQuickDrugOrder() {
        // Builds one order item for SKU 192 with the given num.
        val item = { num: Int -> JsonObject().apply { add("goodsSku", json("id" to 192)); addProperty("num", num) } }
        // Seeds a type 2 order with two items, nums 1 and 2, whose prescription text names both.
        call("/api/quickMedicineList/add", JsonObject().apply { add("quickMedicineList", json("name" to "健脾方", "prescription" to "四神汤料包*1、四神汤料包*2",
            "directions" to "煲汤", "medicalAdvice" to "少油", "type" to 2).apply { add("quickMedicineItems", JsonArray().apply { add(item(1)); add(item(2)) }) }) })
        // start launches the screen itself; next() opens it with the intent that start used.
        QuickDrugOrderSettingsActivity.start(false, User())
        val settings = next() as QuickDrugOrderSettingsActivity
        click(settings.findViewById<ViewGroup>(R.id.mDtlQuickDrugOrderSettings).getChildAt(1))
        // The list lives in the tab's fragment, so it is found through the fragment manager rather
        // than the activity.
        val list = settings.supportFragmentManager.fragments.first { it is QuickDrugOrderSettingsActivity.QuickDrugOrderSettingsChineseMedicineMallFragment }.requireView().findViewById<RecyclerView>(R.id.mRvRefreshList)
        click(row(list, R.id.mTvQuickDrugOrderEdit))
        val edit = next()
        val drugs = edit.findViewById<RecyclerView>(R.id.mRvQuickDrugOrderDetailsDrug)
        waitFor { (drugs.adapter?.itemCount ?: 0) == 2 }
        // Removing row 0, with num 1, leaves the item with num 2, hence the expected text 四神汤料包*2.
        click(rows(drugs)[0].findViewById(R.id.mTvGoodSpecDelItemDrugsAdapter))
        click(edit, R.id.mTvQuickDrugOrderDetailsSave)
        waitFor { edit.isFinishing }
        // Reads row 0 anew on each call, so the wait sees the list reload after the edit screen
        // finishes.
        val prescription = { rows(list)[0].findViewById<TextView>(R.id.mTvQuickDrugOrderPrescription).text.toString() }
        waitFor { prescription() == "四神汤料包*2" }
        val saved = call("/api/quickMedicineList/getQuickMedicineList", json("type" to 2, "page" to 1)).asJsonArray[0].asJsonObject
        assertEquals(1, saved["quickMedicineItems"].asJsonArray.size())
    }

    /** 方单添加: a spec and count picked on a row show in it and in the 健康方案; a product deleted from the rows is left out; the saved order has what the rows show. */
    @Test
    fun pickASpecAndRemoveAProductWhileAddingAQuickDrugOrder() {
        call("/api/doctorPocket/addGoods", json("goodsSkuId" to "191", "num" to 2))
        call("/api/doctorPocket/addGoods", json("goodsSkuId" to "194", "num" to 1))
        val add = open(QuickDrugOrderDetailsAddOnlineShoppingMallActivity::class.java)
        val drugs = add.findViewById<RecyclerView>(R.id.mRvQuickDrugOrderDetailsDrug)
        waitFor { (drugs.adapter?.itemCount ?: 0) == 2 }
        val row = { name: String -> rows(drugs).first { texts(it).contains(name) } }
        click(row("参苓白术丸").findViewById(R.id.mTvDrugInfo))
        val spec = popup()
        // The spec popup's SKU list can appear after the dialog itself shows.
        waitFor { spec.findViewById<RecyclerView>(R.id.mRvDrugSpecSku) != null }
        click(rows(spec.findViewById(R.id.mRvDrugSpecSku)).first { texts(it).contains("6g*20袋") })
        // The picked spec starts at one; plus makes it two, shown as x2.
        click(spec.findViewById<View>(R.id.mViewDrugSpecQuantityPlus))
        click(spec.findViewById<View>(R.id.mTvDrugSpecQuantityConfirm))
        waitFor { texts(row("参苓白术丸")).containsAll(listOf("6g*20袋", "x2")) }
        // The 健康方案 text joins name*num pairs with 、, one for each row.
        assertEquals("参苓白术丸*2、香砂养胃丸*2", add.findViewById<TextView>(R.id.mEtQuickDrugOrderDetailsPrescription).text.toString())
        click(row("香砂养胃丸").findViewById(R.id.ivDelete))
        // The text updates with the delete at once, so no wait is needed here.
        assertEquals("参苓白术丸*2", add.findViewById<TextView>(R.id.mEtQuickDrugOrderDetailsPrescription).text.toString())
        type(add, R.id.mEtQuickDrugOrderDetailsOrderName, "养胃方")
        type(add, R.id.mEtQuickDrugOrderDetailsTakingMethod, "温水送服")
        type(add, R.id.mEtQuickDrugOrderDetailsMedicalAdvice, "忌生冷")
        click(add, R.id.tvSave)
        waitFor { add.isFinishing }
        // single fails if the save created no order with this name, or more than one.
        val saved = call("/api/quickMedicineList/getQuickMedicineList", json("type" to 1, "page" to 1)).asJsonArray
            .map { it.asJsonObject }.single { it["name"].asString == "养胃方" }
        // The picked spec's SKU, 195, replaces the pocket's 191 with num 2, and the deleted
        // product is absent.
        assertEquals(listOf(195 to 2), saved["quickMedicineItems"].asJsonArray.map { it.asJsonObject.let { item -> item["goodsSku"].asJsonObject["id"].asInt to item["num"].asInt } })
    }
}
