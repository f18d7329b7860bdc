package com.melbelia.inquiry.doctor.business.pharmacy

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import org.junit.Assert.assertEquals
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
        waitFor { ShadowDialog.getLatestDialog().let { it != null && it !== other && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    /** The view under [root] that shows [shown]. */
    private fun text(root: View, shown: String): View? = when {
        root is TextView && root.text.toString() == shown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { text(root.getChildAt(it), shown) }
        else -> null
    }

    private fun row(list: RecyclerView, id: Int): View {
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
        assertEquals(191, pocket()[0]["goodsSku"].asJsonObject["id"].asInt)
        assertEquals(1, pocket()[0]["num"].asInt)
    }

    @Test
    fun changeTheQuantityOfAddedGoodsThenRemoveThem() {
        call("/api/doctorPocket/addGoods", json("goodsSkuId" to "191", "num" to 1))
        val mall = mall()
        waitFor { pocket().isNotEmpty() }
        idle()
        click(mall, R.id.mFlOnlineShoppingMallQuantity)
        val added = popup()
        val list = added.findViewById<RecyclerView>(R.id.mRvAddedDrug)
        click(row(list, R.id.mLlDrugInfo))
        val spec = popup(added)
        click(spec.findViewById<View>(R.id.mViewDrugSpecQuantityPlus))
        click(spec.findViewById<View>(R.id.mTvDrugSpecQuantityConfirm))
        waitFor { pocket()[0]["num"].asInt == 2 }
        click(row(list, R.id.mViewDrugDelete))
        waitFor { pocket().isEmpty() }
    }

    /** 下一步 → 选择用户 → 推送: the pocket pushed to the patient picked becomes an order for that patient. */
    @Test
    fun pushThePocketToAPatient() {
        call("/api/doctorPocket/addGoods", json("goodsSkuId" to "191", "num" to 2))
        val mall = mall()
        waitFor { mall.findViewById<TextView>(R.id.mTvOnlineShoppingMallQuantity).text.toString() == "2" }
        click(mall, R.id.mTvOnlineShoppingMallNextStep)
        click(text(popup().window!!.decorView, "选择用户")!!)
        click(row(next().findViewById(R.id.mRvRefreshList), R.id.mTvSelectPatientSelect))
        val push = next() as PushProductActivity
        row(push.findViewById(R.id.mRvPushProductDrug), R.id.mTvDrugName)
        click(titleRight(push))
        val pushed = { call("/api/normalPrescription/getListOfPlatform", json("shopType" to 1, "consultType" to 5, "page" to 1)).asJsonArray }
        waitFor { pushed().size() == 1 }
        val order = pushed()[0].asJsonObject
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
        waitFor { clinic.findViewById<android.widget.TextView>(R.id.mTvPreparationPharmacySeveral).text.toString() == "共：1种产品" }
    }

    /** 分类: the first category is chosen on open, and its children show. */
    @Test
    fun theCategoryScreenOpensWithTheFirstCategorysChildren() {
        val screen = open(OnlineShoppingMallCategoryActivity::class.java)
        val second = screen.findViewById<RecyclerView>(R.id.mRvMallCategorySecondLevel)
        waitFor { rows(second).flatMap { texts(it) }.contains("脾胃用药") }
    }

    /** 商品详情: 选择规格 (its first spec shown chosen), then 加入药箱 adds that SKU. */
    @Test
    fun theSpecChosenInTheDetailsGoesIntoThePocket() {
        val details = open(DrugDetailsActivity::class.java, Bundle().apply { putString("goodsId", "181"); putString("bigType", "onlineShoppingMall") })
        click(details, R.id.mTvDrugDetailsSpec)
        click(popup().findViewById<View>(R.id.mTvDrugSpecQuantityConfirm))
        click(details, R.id.mTvAddedDrug)
        waitFor { pocket().size == 1 }
        assertEquals(191, pocket()[0]["goodsSku"].asJsonObject["id"].asInt)
    }
}
