/*
 * Shows one product's detail page and lets the user add a chosen specification to their pocket
 * list, then move on to ordering or pushing. The goods id, bigType and isPush flag come from the
 * launch Bundle. The detail load fills the texts, the banner and the HTML introduction, then
 * starts the comment load, and that load ends by loading the pocket list. Event-bus keys keep the
 * chosen spec and the pocket list in step with the popups. The spec fetch and add-to-pocket share
 * specJob and cancel each other, and bigType decides both which pocket list is fetched and what
 * "next step" does.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.GoodsCommentApi
import com.melbelia.inquiry.doctor.api.request.GetPocketListShopType
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Evaluation
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsActivity
import com.melbelia.inquiry.doctor.business.workbench.SelectDrugActivity
import com.melbelia.inquiry.doctor.view.ppw.AddedDrugPopupView
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecPopupView
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecSelectPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.spliceBrackets
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.ToastHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.value.zeroToString
import com.pelvatro.base.view.RxWebViewTool
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.XPopup
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import com.zhpan.bannerview.utils.BannerUtils
import kotlinx.android.synthetic.main.activity_drug_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.jsoup.Jsoup

class DrugDetailsActivity : CoroutineBaseActivity<Unit>() {

    companion object {
        /**
         * Puts the three values into a Bundle under the private keys that initData reads back;
         * isPush defaults to false, so ordinary callers take the non-push next-step path.
         */
        fun start(goodsId: String,bigType: String,isPush: Boolean = false) {
            val bundle = Bundle()
            bundle.putBoolean(IS_PUSH,isPush)
            bundle.putString(GOODS_ID, goodsId)
            bundle.putString(BIG_TYPE,bigType)
            ActivityUtils.startActivity(bundle, DrugDetailsActivity::class.java)
        }

        /**
         * Bundle keys shared by start and initData; changing one side alone would leave the field
         * at its default.
         */
        private const val GOODS_ID = "goodsId"
        private const val BIG_TYPE = "bigType"
        private const val IS_PUSH = "isPush"

        /**
         * Values compared with bigType: the plain mall value picks the push-method list on next
         * step, and the three Quick values each pick a shop type for the pocket list.
         */
        private const val OnlineShoppingMall ="onlineShoppingMall"
        private const val OnlineShoppingMallQuick ="onlineShoppingMallQuick"
        private const val ChineseMedicineMallQuick ="chineseMedicineMallQuick"
        private const val PreparationPharmacyQuick ="preparationPharmacyQuick"
    }

    /**
     * Assigned in setupViewPager, so it is only usable after initView has run.
     */
    private lateinit var mViewPager: BannerViewPager<String, BannerViewHolder>

    /**
     * A missing goodsId or bigType keeps the field's empty-string default, and a missing isPush
     * reads as false.
     */
    override fun initData(extras: Bundle?) {
        extras?.apply {
            getString(GOODS_ID)?.let { goodsId = it }
            getString(BIG_TYPE)?.let { bigType = it }
            isPush = getBoolean(IS_PUSH)
        }
    }

    private var goodsId = ""
    private var bigType = ""
    private var isPush = false

    /**
     * The WebView is set up before any content is loaded into it; the banner must exist before the
     * detail load calls refreshData on it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        RxWebViewTool.initWebView(this, mWvDrugDetailsIntroduction)
        setupViewPager()
        applyDebouchingClickListener(debouchingClick, mViewDrugDetailsBack, mViewDrugDetailsShare, mTvDrugDetailsSpec, mTvAddedDrug, mTvOnlineShoppingMallNextStep, mFlOnlineShoppingMallQuantity, mTvDrugDetailsSeeMore)
    }

    /**
     * Returns the layout id and, as a side effect, inflates it into rootView; the spec click later
     * takes its context from rootView.
     */
    override fun bindLayout() = R.layout.activity_drug_details.apply {
        this@DrugDetailsActivity.rootView = layoutInflater.inflate(this, null)
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            transparentStatusBar()
            statusBarDarkFont(true)
            keyboardEnable(true)
            navigationBarEnable(false)
        }.init()
    }

    /**
     * Each clickable view registered in initView is dispatched here; the share view has no action.
     */
    override fun onDebouchingClick(view: View) {
        when (view) {
            mViewDrugDetailsBack -> {
                onBackPressed()
            }
            mViewDrugDetailsShare -> {
            }
            mTvDrugDetailsSpec -> {
                // Cancels a pending spec or add request before fetching the SKU data that the
                // spec-select popup is built from.
                specJob?.cancel()
                specJob = launch {
                    val context = rootView.context
                    GoodsApi.getGoodsSku(goodsId).await().apply {
                        PopupViewHelper.show(context, DrugSpecSelectPopupView(context, this@DrugDetailsActivity,this))
                    }
                }
            }
            mTvAddedDrug -> {
                // pocket stays the default Pocket until a value arrives on the 2020 event, so
                // adding is refused while its num is 0.
                if (pocket.num==0) {
                    ToastHelper.showShort("请先选择商品规格")
                    return
                }

                Log.e("产品信息", pocket.toString())

                specJob?.cancel()
                specJob = launch {
                    // After the add succeeds, posts 9367, the same key this activity observes to
                    // reload its pocket list.
                    DoctorPocketApi.addGoods(pocket).await()
                    LiveEventBusHelper.postEvent("9367")
                }
            }
            mFlOnlineShoppingMallQuantity -> {
                // Shows the spec popup for the Drug it is called on; specBlock calls it on the
                // freshly fetched SKU.
                val showDrugSpec: Drug.() -> Unit = {
                    PopupViewHelper.show(this@DrugDetailsActivity, DrugSpecPopupView(this@DrugDetailsActivity, this@DrugDetailsActivity, this))
                }
                // Given a Drug from the added list, fetches the SKU by goodsSku.goods.id, or by an
                // empty id when that chain is null, and then shows its spec popup.
                val specBlock: Drug.() -> Unit = {
                    specJob?.cancel()
                    specJob = launch {
                        val id = goodsSku?.goods?.id?: ""
                        GoodsApi.getGoodsSku(id).await().showDrugSpec()
                    }
                }

                // Marks every pocket item as an added-drug row before handing the list to the
                // popup; the reference is kept so getDoctorPocketList can refresh the open list.
                addedDrugPopupView = AddedDrugPopupView(this, this, pocketList.doctorPocketList?.map { it.apply { itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue } }, specBlock = specBlock).apply {
                    PopupViewHelper.show(this@DrugDetailsActivity, this)
                }
            }
            mTvOnlineShoppingMallNextStep -> {
                when {
                    // isSelect is set only by getDoctorPocketList, true when the pocket holds at
                    // least one item.
                    !isSelect -> showShortToast("请先选择产品")
                    else -> {
                        // 推送场景：通知刷新并关闭商城相关页面
                        if (isPush) {
                            LiveEventBusHelper.postEvent("9373")
                            ActivityUtils.finishActivity(OnlineShoppingMallActivity::class.java)
                            ActivityUtils.finishActivity(SelectDrugActivity::class.java)
                            finish()
                            return
                        }
                        // Only the plain mall type offers the three push targets; every other
                        // bigType opens the added-drug popup with a confirm action.
                        if (bigType==OnlineShoppingMall){
                            // Index 0, 1 and 2 of the bottom list start the order, patient and
                            // free-clinic selection screens in that order.
                            XPopup.Builder(this)
                                .asBottomList("请选选择推送方式", arrayOf("选择订单", "选择用户", "选择公益行信息"), null, -1) { position, _ ->
                                    when(position){
                                        0 -> {
                                            SelectOrderActivity.start()
                                        }
                                        1 -> {
                                            SelectPatientActivity.start()
                                        }
                                        2 -> {
                                            SelectFreeClinicInfoActivity.start()
                                        }
                                    }
                                }.apply {
                                    PopupViewHelper.show(this@DrugDetailsActivity,this)
                                }
                        }else{
                            // Same spec flow as the quantity click, with a confirm action added
                            // below.
                            val showDrugSpec: Drug.() -> Unit = {
                                PopupViewHelper.show(this@DrugDetailsActivity, DrugSpecPopupView(this@DrugDetailsActivity, this@DrugDetailsActivity, this))
                            }
                            val specBlock: Drug.() -> Unit = {
                                specJob?.cancel()
                                specJob = launch {
                                    val id = goodsSku?.goods?.id?: ""
                                    GoodsApi.getGoodsSku(id).await().showDrugSpec()
                                }
                            }
                            // Reads the shared mode on OnlineShoppingMallQuickActivity: "new"
                            // creates an order, "add" edits the order with its id, and any other
                            // value does nothing.
                            val confirmBlock: ()->Unit = {
                                if (OnlineShoppingMallQuickActivity.type.type == "new"){
                                    QuickDrugOrderDetailsActivity.addOnlineShoppingMall()
                                } else if (OnlineShoppingMallQuickActivity.type.type == "add"){
                                    QuickDrugOrderDetailsActivity.editOnlineShoppingMall(OnlineShoppingMallQuickActivity.type.id)
                                }
                            }
                            addedDrugPopupView = AddedDrugPopupView(this, this, pocketList.doctorPocketList?.map { it.apply { itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue } }, confirmBlock, specBlock).apply {
                                PopupViewHelper.show(this@DrugDetailsActivity, this)
                            }
                        }
                    }
                }
            }
            mTvDrugDetailsSeeMore -> {
                when {
                    // The text is "(0)" when the comment load found none, so the comment screen is
                    // not opened.
                    mTvDrugDetailsEvaluationQuantity.text == "(0)" -> showShortToast("暂无更多评价")
                    else -> CommentActivity.start(goodsId,if (this::commentList.isInitialized){
                        commentList
                    } else listOf())
                }
            }
        }
    }

    override fun initEventBus() {
        // A Pocket on 2020 becomes the pending selection and shows as num followed by unit, such
        // as 2 and box giving "2box".
        LiveEventBus.get("2020", Pocket::class.java).observe(this, Observer<Pocket> { pocket = it ; mTvSpec.text = "${it.num}${it.unit}" })
        // Both keys trigger a pocket-list reload with no follow-up action.
        LiveEventBus.get("9367", Any::class.java).observe(this, Observer<Any> { getDoctorPocketList {  } })
        LiveEventBus.get("9368", Any::class.java).observe(this, Observer<Any> { getDoctorPocketList {  } })
    }

    private var addedDrugPopupView: AddedDrugPopupView? = null
    /**
     * Configures the banner pager with auto-play and an 800 ms scroll before create; the image
     * list arrives later through refreshData.
     */
    private fun setupViewPager() {
        mViewPager = findViewById(R.id.mIvDrugDetailsBanner)
        mViewPager.setAdapter(BannerAdapter())
        mViewPager.setAutoPlay(true)
        mViewPager.setScrollDuration(800)
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                BannerUtils.log("position:$position")
            }
        })

        mViewPager.create()
    }

    class BannerAdapter : BaseBannerAdapter<String, BannerViewHolder>() {

        override fun onBind(holder: BannerViewHolder, data: String, position: Int, pageSize: Int) {
            holder.bindData(data, position, pageSize)
        }

        override fun createViewHolder(itemView: View, viewType: Int): BannerViewHolder {
            return BannerViewHolder(itemView)
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_banner
        }

    }

    class BannerViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {
        private val imageView: ImageView

        init {
            imageView = findView(R.id.banner_image)
        }

        /**
         * Loads one banner URL into the item's ImageView with a color placeholder.
         */
        override fun bindData(data: String?, position: Int, size: Int) {
            imageLoader.with {
                url = data!!
                placeholder = R.color.placeholder
            }.into(imageView)
        }
    }

    /**
     * Returns the suspend block that loads the goods detail; every view it fills must already be
     * bound, since it writes to them directly.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            GoodsApi.getGoodsDetail(goodsId).await().apply {
                mTvDrugDetailsName.text = name
                mTvDrugDetailsPrescriptionHint.visibility = View.GONE
                mTvDrugDetailsIntroduction.text = introduction
                // minPrice is the shown price, and minOldPrice is the struck-through one.
                mTvDrugDetailsDiscountPrice.text = "¥$minPrice"
                mTvDrugDetailsActualPrice.text = "¥$minOldPrice"
                // Adds strike-through while keeping the other paint flags.
                mTvDrugDetailsActualPrice.paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
                mTvDrugDetailsSales.text = "已售：$saleCount"
                mTvDrugDetailsEvaluationQuantity.text = commentCount.spliceBrackets
                // goodsImages is one string with ";" between URLs, so "a.jpg;b.jpg" gives two
                // banner pages.
                mViewPager.refreshData(goodsImages.split(";"))
                // The detail HTML has its images resized first, and a null result loads as empty
                // content.
                RxWebViewTool.loadData(mWvDrugDetailsIntroduction, getNewContent(detail) ?: "")

                // Starting the comment load here also chains the pocket-list load after it.
                getCommentList {
                }
            }
        }

    /**
     * Loads the pocket list for the shop type bigType maps to, updates the bottom bar, and
     * refreshes the added-drug popup if one was built; block runs last.
     */
    private fun getDoctorPocketList(block: ()->Unit) {
        pocketJob?.cancel()
        pocketJob = launch {
            // The three Quick types pick a shop type; the plain mall and any other value use the
            // call without a type.
            pocketList = if (bigType==OnlineShoppingMallQuick) {
                DoctorPocketApi.getPocketList(GetPocketListShopType.ONLINE_SHOPPING_MALL).await()
            }else if (bigType==ChineseMedicineMallQuick) {
                DoctorPocketApi.getPocketList(GetPocketListShopType.CHINESE_MEDICINE_MALL).await()
            }else if (bigType== PreparationPharmacyQuick) {
                DoctorPocketApi.getPocketList(GetPocketListShopType.PREPARATION_PHARMACY).await()
            }else{
                DoctorPocketApi.getPocketList().await()
            }

            mTvOnlineShoppingMallQuantity.text = pocketList.num.toString()
            // The next-step click depends on this flag, and the count badge is hidden while num is
            // 0.
            isSelect = pocketList.num !=0
            mTvOnlineShoppingMallQuantity.visibility = if (pocketList.num==0) View.GONE else View.VISIBLE
            mTvOnlineShoppingMallSeveral.text = pocketList.count.zeroToString("共：","种产品")

            // Same row marking as the click handlers, so the reloaded list matches what the popup
            // first received.
            val list = pocketList.doctorPocketList?.map { it.apply { itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue } }
            addedDrugPopupView?.drugsAdapter?.setList(list)
            block()
        }
    }

    /**
     * specJob is shared by the spec fetch, add-to-pocket and the popups' spec blocks, so starting
     * one cancels another still running.
     */
    var specJob: Job? =null
    private var commentJob: Job? = null
    private var pocketJob: Job? = null
    lateinit var rootView: View
    lateinit var commentList: List<Evaluation>
    private fun getCommentList(block: () -> Unit) {
        // The comment load and the pocket load each cancel only a pending run of their own; the
        // spec fetch and add-to-pocket share specJob and cancel each other.
        commentJob?.cancel()
        commentJob = launch {
            // Fetches page 1 of comments for goodsId, which is parsed as a Long.
            commentList = GoodsCommentApi.getCommentList(goodsId.toLong(),1).await()
            if (commentList.isNotEmpty()) {
                // Replaces the bracketed count set by the detail load with the size of this page,
                // such as 3 comments giving "(3)".
                mTvDrugDetailsEvaluationQuantity.text = "(${commentList.size})"
                // Only the first comment is shown in the preview card.
                commentList[0].apply {
                    imageLoader.with {
                        url = appUser?.avatar ?: ""
                        placeholder = R.color.placeholder
                    }.into(mCvAvatar)
                    mTvName.text = appUser?.name
                    mTvCommentTime.text=commentTime
                    mTvContent.text=content
                    // images is one string with ";" between URLs and fills up to three slots;
                    // "x;y" loads mIv0 and mIv1 and hides mIv2.
                    if (images != null && images != "") {
                        val split = images.split(";")
                        Log.e("size", split.size.toString())
                        if (split.size>=1) {
                            imageLoader.with {
                                url = split[0]
                                placeholder = R.color.placeholder
                            }.into(mIv0)
                        }else{
                            mIv0.visibility = View.GONE
                        }
                        if (split.size>=2) {
                            imageLoader.with {
                                url = split[1]
                                placeholder = R.color.placeholder
                            }.into(mIv1)
                        }else{
                            mIv1.visibility = View.GONE
                        }
                        if (split.size>=3) {
                            imageLoader.with {
                                url = split[2]
                                placeholder = R.color.placeholder
                            }.into(mIv2)
                        }else{
                            mIv2.visibility = View.GONE
                        }
                    }else{
                        // With no images, all three slots are hidden.
                        mIv1.visibility = View.GONE
                        mIv2.visibility = View.GONE
                        mIv0.visibility = View.GONE
                    }
                }
            } else {
                // Writing "(0)" here is what the "see more" click checks to block opening the
                // comment screen.
                mTvDrugDetailsEvaluationQuantity.text = "(0)"
                mClComment.visibility = View.GONE
            }
            block()
            // Kept as the last step, so the pocket list loads after the comments.
            getDoctorPocketList {}
        }
    }

    /**
     * Sets every img tag to width 100% and height auto so the images fit the WebView, and returns
     * the whole re-serialized document.
     */
    fun getNewContent(htmltext: String?): String? {
        try {
            val doc = Jsoup.parse(htmltext)
            val elements = doc.getElementsByTag("img")
            for (element in elements) {
                element.attr("width", "100%").attr("height", "auto")
            }
            return doc.toString()
        } catch (e: Exception) {
        }
        // When parsing throws, the original text is returned unchanged.
        return htmltext
    }

    /**
     * pocket is the selection waiting to be added, fed by the 2020 event; pocketList is the last
     * fetched pocket contents; isSelect mirrors whether pocketList.num is non-zero.
     */
    private var pocket = Pocket()
    private var isSelect = false
    private var pocketList = Pocket()
}
