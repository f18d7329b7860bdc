/*
 * Renders a mixed list of orders in one RecyclerView and picks a row layout for each order from
 * its own itemType. getItemType returns that value, the base adapter hands the row to the provider
 * registered in init with the same itemViewType, and that provider's convert fills the views. Four
 * abstract providers hold the binding logic: consultation-service rows, pushed consultation rows,
 * pharmacy drug rows and after-sale rows. Their concrete subclasses only supply a view type and a
 * layout. Drug and after-sale rows contain a nested, non-scrolling list built with DrugsAdapter.
 */
package com.melbelia.inquiry.doctor.business

import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.melbelia.inquiry.doctor.text.toPrice
import com.pelvatro.base.adapter.NullItemProvider
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.util.imageLoader

/**
 * 订单管理Adapter
 */
class OrdersAdapter(data: MutableList<Order>? = null) :
    BaseProviderMultiAdapter<Order>(data) {
    /**
     * View-type codes for every row kind. Each intValue must be distinct, because it is the key
     * used to choose a provider. An Order whose itemType matches none of these codes has no
     * matching provider among the typed ones registered below.
     */
    enum class ItemType(val intValue: Int) {
        INQUIRY_SERVICE_NEW_ORDER(4834),//复诊服务新订单
        INQUIRY_SERVICE_PENDING_SERVICE(4835),//复诊服务待服务
        INQUIRY_SERVICE_SERVING(4836),//复诊服务服务中
        INQUIRY_SERVICE_OVER(4837),//复诊服务已结束


        /**
         * Pushed consultation rows come in three media variants. They share one binding in
         * SelectOrderItemProvider and differ only in layout.
         */
        SELECT_ORDER_IMAGE_TEXT(4838),//精选问诊订单图文
        SELECT_ORDER_VOICE(4839),//精选问诊订单语音
        SELECT_ORDER_VIDEO(4840),//精选问诊订单视频

        /**
         * DRUG_ORDER_MANAGEMENT is bound by DrugOrderManagementItemProvider. The seven codes after
         * it all share the pharmacy provider base and differ only in layout.
         */
        DRUG_ORDER_MANAGEMENT(4841),//药品订单管理
        DRUG_ORDER_MANAGEMENT_NOT_PURCHASED(4842),//无法购药（药店处备货）
        DRUG_ORDER_MANAGEMENT_PENDING_PAYMENT(4843),//待支付
        DRUG_ORDER_MANAGEMENT_PENDING_SHIP(4844),//待发货
        DRUG_ORDER_MANAGEMENT_SHIPPED(4845),//已发货
        DRUG_ORDER_MANAGEMENT_PENDING_EVALUATION(4846),//待评价
        DRUG_ORDER_MANAGEMENT_COMPLETED(4847),//已完成
        DRUG_ORDER_MANAGEMENT_CANCELLED(4848),//已取消

        /**
         * After-sale codes are split into refund-only states and return-and-refund states. All
         * eight are bound by the same AfterSaleOrderItemProvider logic.
         */
        AFTER_SALE_ORDER_REFUND_UNDER_REVIEW(4849),//仅退款：审核中
        AFTER_SALE_ORDER_REFUND_REJECTED(4850),//仅退款：已驳回
        AFTER_SALE_ORDER_REFUND_PASSED(4851),//仅退款：已通过

        AFTER_SALE_ORDER_RETURN_REFUND_UNDER_REVIEW(4852),//退货并退款：审核中
        AFTER_SALE_ORDER_RETURN_REFUND_REJECTED(4853),//退货并退款：已驳回
        AFTER_SALE_ORDER_RETURN_REFUND_PENDING_RETURN(4854),//退货并退款：待退货（待买家回寄）
        AFTER_SALE_ORDER_RETURN_REFUND_PENDING_RETURN_REFUND(4855),//退货并退款：待退款
        AFTER_SALE_ORDER_RETURN_REFUND_PASSED(4856)//退货并退款：已通过
        ;

        companion object {
            /**
             * Linear search over all constants that returns the first match. For example,
             * find(4840) gives SELECT_ORDER_VIDEO, while find(4857) or any unlisted value gives
             * null.
             */
            fun find(value: Int): ItemType? {
                return values().firstOrNull { it.intValue == value }
            }
        }
    }

    /**
     * Registers one provider per row kind. Each provider's default itemViewType comes from the
     * matching ItemType constant, so adding a new row kind needs a new constant, a new provider
     * and a registration here.
     */
    init {
        // Registered ahead of the typed providers. Its own view type and behaviour come from its
        // class, not from ItemType.
        addItemProvider(NullItemProvider())
        addItemProvider(InquiryServiceNewOrderItemProvider())//复诊服务新订单
        addItemProvider(InquiryServicePendingServiceItemProvider())//复诊服务待服务
        addItemProvider(InquiryServiceServingItemProvider())//复诊服务服务中
        addItemProvider(InquiryServiceOverItemProvider())//复诊服务已结束
        addItemProvider(SelectOrderImageTextItemProvider())//精选问诊订单图文
        addItemProvider(SelectOrderVoiceItemProvider())//精选问诊订单语音
        addItemProvider(SelectOrderVideoItemProvider())//精选问诊订单视频
        addItemProvider(DrugOrderManagementItemProvider())//药品订单管理


        // Each of these seven providers binds the same pharmacy fields. Only the layout changes,
        // so the buttons shown for each state come from the layout files.
        addItemProvider(DrugOrderManagementPreparationPharmacyNotPurchasedItemProvider())//无法购药（药店处备货）
        addItemProvider(DrugOrderManagementPreparationPharmacyPendingPaymentItemProvider())//待支付
        addItemProvider(DrugOrderManagementPreparationPharmacyPendingShipItemProvider())//待发货
        addItemProvider(DrugOrderManagementPreparationPharmacyShippedItemProvider())//已发货
        addItemProvider(DrugOrderManagementPreparationPharmacyPendingEvaluationItemProvider())//待评价
        addItemProvider(DrugOrderManagementPreparationPharmacyCompletedItemProvider())//已完成
        addItemProvider(DrugOrderManagementPreparationPharmacyCancelledItemProvider())//已取消

        addItemProvider(AfterSaleOrderRefundUnderReviewItemProvider())//仅退款：审核中
        addItemProvider(AfterSaleOrderRefundRejectedItemProvider())//仅退款：已驳回
        addItemProvider(AfterSaleOrderRefundPassedItemProvider())//仅退款：已通过

        addItemProvider(AfterSaleOrderReturnRefundUnderReviewItemProvider())//退货并退款：审核中
        addItemProvider(AfterSaleOrderReturnRefundRejectedItemProvider())//退货并退款：已驳回
        addItemProvider(AfterSaleOrderReturnRefundPendingReturnItemProvider())//退货并退款：待退货（待买家回寄）
        addItemProvider(AfterSaleOrderReturnRefundPendingReturnRefundItemProvider())//退货并退款：待退款
        addItemProvider(AfterSaleOrderReturnRefundPassedItemProvider())//退货并退款：已通过


        // Clicks on views with these ids, in whichever row layouts contain them, are reported
        // through the adapter's item-child click listener. A layout that lacks an id simply
        // produces no click for it.
        addChildClickViewIds(
            R.id.mTvOrderAcceptOrder//接单
            , R.id.mTvOrderAdvisoryPatient//咨询患者
            , R.id.mTvOrderEndConsultation//结束咨询
            , R.id.mTvOrderSelect//选择
            , R.id.mFlOrderDrug
            , R.id.mTvOrderRefuseRefund//拒绝退款
            , R.id.mTvOrderPassRefund//通过退款
            , R.id.mTvOrderRefuseApply//拒绝退货申请
            , R.id.mTvOrderPassApply//通过退货申请
            , 2131297519
            , R.id.mTvOrderViewEvaluation//查看评价
            , R.id.mTvOrderShip//发货
            ,R.id.tvCover//商品
        )
    }

    /**
     * Shared binding for the four consultation-service states. Subclasses pass only a view type
     * and a layout, so every one of those layouts must contain all the ids set in convert, or
     * getView and setText will not find them.
     */
    abstract class InquiryServiceItemProvider(
        override val itemViewType: Int,
        @LayoutRes override val layoutId: Int
    ) : BaseItemProvider<Order>() {

        /**
         * Fills patient, symptom, time and fee fields for one order. It runs on every bind,
         * including when a recycled view is rebound, so every field is overwritten each time.
         */
        override fun convert(helper: BaseViewHolder, item: Order) {
            // If Order.Type.find finds no match for item.type, the label becomes empty. The text
            // then reads "咨询类型：" followed by the spacing and the order number.
            helper.setText(R.id.mTvOrderInfo, "咨询类型：${Order.Type.find(item.type)?.textValue ?: ""}    订单编号：${item.orderSn}")
            // A null appUser is replaced with a default User, so the fields below read that
            // object's default values instead of failing.
            val appUser = item.appUser ?: User()
            // The avatar loads into the circular image view, and the defaultAvatar colour is shown
            // until it arrives or when the URL is unusable.
            imageLoader.with {
                url = appUser.avatar
                placeholder = R.color.defaultAvatar
            }.into(helper.getView<ImageView>(R.id.mCivOrderAvatar))
            helper.setText(R.id.mTvOrderPatientName, appUser.name)
            // Gender and age are joined by getSplicePoint, and age is suffixed with 岁. Unlike the
            // drug rows, the name is not part of this list because it has its own text view above.
            helper.setText(
                R.id.mTvOrderPatientNameGenderAge,
                listOf(appUser.gender.apiGender, "${appUser.birthday.apiAge}岁").getSplicePoint()
            )
            helper.setText(R.id.mTvOrderConditionDescription, "症状描述：${item.description}")
            helper.setText(R.id.mTvOrderAppointmentTime, "预约时间：${item.appointmentTime}")
            helper.setText(R.id.mTvOrderOrderTime, "挂号时间：${item.orderTime}")
            // Among the four shared bindings, only this one fills an amount field, formatted by
            // toPrice after a fixed ¥ prefix.
            helper.setText(R.id.mTvOrderInquiryAmount, "¥${item.totalFee.toPrice}")
        }
    }

    /**复诊服务新订单*/
    class InquiryServiceNewOrderItemProvider(
        override val itemViewType: Int = ItemType.INQUIRY_SERVICE_NEW_ORDER.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_inquiry_service_new_order
    ) : InquiryServiceItemProvider(itemViewType, layoutId)

    /**复诊服务待服务*/
    class InquiryServicePendingServiceItemProvider(
        override val itemViewType: Int = ItemType.INQUIRY_SERVICE_PENDING_SERVICE.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_inquiry_service_pending_service
    ) : InquiryServiceItemProvider(itemViewType, layoutId)

    /**复诊服务服务中*/
    class InquiryServiceServingItemProvider(
        override val itemViewType: Int = ItemType.INQUIRY_SERVICE_SERVING.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_inquiry_service_serving
    ) : InquiryServiceItemProvider(itemViewType, layoutId)

    /**复诊服务已结束*/
    class InquiryServiceOverItemProvider(
        override val itemViewType: Int = ItemType.INQUIRY_SERVICE_OVER.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_inquiry_service_over
    ) : InquiryServiceItemProvider(itemViewType, layoutId)


    /**
     * Shared binding for pushed consultation rows. It matches the consultation-service binding
     * except that the label reads "推送类型" and no amount is set. Subclasses fix the view type and
     * layout through the super call and implement getOrderType.
     */
    abstract class SelectOrderItemProvider(
        override val itemViewType: Int,
        @LayoutRes override val layoutId: Int
    ) : BaseItemProvider<Order>() {

        override fun convert(helper: BaseViewHolder, item: Order) {
            // An unmatched item.type gives an empty type label, in the same way as the
            // consultation-service rows.
            helper.setText(
                R.id.mTvOrderInfo,
                "推送类型：${Order.Type.find(item.type)?.textValue ?: ""}    订单编号：${item.orderSn}"
            )
            val appUser = item.appUser ?: User()
            imageLoader.with {
                url = appUser.avatar
                placeholder = R.color.defaultAvatar
            }.into(helper.getView<ImageView>(R.id.mCivOrderAvatar))
            helper.setText(R.id.mTvOrderPatientName, appUser.name)
            helper.setText(
                R.id.mTvOrderPatientNameGenderAge,
                listOf(appUser.gender.apiGender, "${appUser.birthday.apiAge}岁").getSplicePoint()
            )
            helper.setText(R.id.mTvOrderConditionDescription, "症状描述：${item.description}")
            helper.setText(R.id.mTvOrderAppointmentTime, "预约时间：${item.appointmentTime}")
            helper.setText(R.id.mTvOrderOrderTime, "挂号时间：${item.orderTime}")
        }

        /**获取订单类型*/
        abstract fun getOrderType(): String
    }

    /**精选问诊订单图文*/
    class SelectOrderImageTextItemProvider :
        SelectOrderItemProvider(ItemType.SELECT_ORDER_IMAGE_TEXT.intValue, R.layout.item_select_order_image_text) {
        /**
         * Returns a fixed media label for the image-and-text variant. It does not depend on the
         * order.
         */
        override fun getOrderType(): String {
            return "图文"
        }
    }

    /**精选问诊订单语音*/
    class SelectOrderVoiceItemProvider :
        SelectOrderItemProvider(ItemType.SELECT_ORDER_VOICE.intValue, R.layout.item_select_order_voice) {
        /**
         * Returns a fixed voice label, independent of the bound order.
         */
        override fun getOrderType(): String= "语音" 
    }

    /**精选问诊订单视频*/
    class SelectOrderVideoItemProvider :
        SelectOrderItemProvider(ItemType.SELECT_ORDER_VIDEO.intValue, R.layout.item_select_order_video) {
        /**
         * Returns a fixed video label, independent of the bound order.
         */
        override fun getOrderType(): String {
            return "视频"
        }
    }

    /**药品订单管理*/
    class DrugOrderManagementItemProvider(
        override val itemViewType: Int = ItemType.DRUG_ORDER_MANAGEMENT.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_drug_order_management
    ) : BaseItemProvider<Order>() {

        /**
         * Binds the general drug-order row: header text, patient, a nested goods list and the
         * totals taken from shopOrder.
         */
        override fun convert(helper: BaseViewHolder, item: Order) {
            // The header label comes from consultType here, not from type as in the consultation
            // rows.
            val type = Order.ConsultType.find(item.consultType)
            // The header always starts with the consult-type label. The order number is appended
            // only when the type is known and its isShowOrderNumber is true. For example, a type
            // with isShowOrderNumber false gives just "推送类型：" plus its label.
            val info = StringBuilder("推送类型：${type?.textValue ?: ""}").apply {
                if (type != null && type.isShowOrderNumber) {
                    // This row takes its number from consultOrder, while the pharmacy rows take
                    // theirs from shopOrder. A missing consultOrder leaves the number empty.
                    append("    订单编号：${item.consultOrder?.orderSn ?: ""}")
                }
            }
            helper.setText(R.id.mTvOrderInfo, info.toString())
            val appUser = item.appUser ?: User()
            imageLoader.with {
                url = appUser.avatar
                placeholder = R.color.defaultAvatar
            }.into(helper.getView<ImageView>(R.id.mCivOrderAvatar))
            helper.setText(
                R.id.mTvOrderPatientNameGenderAge,
                listOf(appUser.name, appUser.gender.apiGender, "${appUser.birthday.apiAge}岁").getSplicePoint()
            )
            // apply returns the same goods object, so this overwrites itemType on the elements of
            // item.goodsList itself. The nested adapter then receives items tagged with the
            // drug-order type. A null goodsList gives an empty nested list.
            val list = item.goodsList?.map {
                it.apply { this.itemType = DrugsAdapter.ItemType.DRUG_ORDER_MANAGEMENT.intValue }
            } ?: emptyList()
            helper.getView<RecyclerView>(R.id.mRvOrderDrug).apply {
                // Vertical scrolling is turned off, so the nested list does not scroll inside the
                // row and vertical drags reach the outer list. A new layout manager and a new
                // DrugsAdapter are created on every bind.
                layoutManager = object : LinearLayoutManager(this@DrugOrderManagementItemProvider.context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                adapter = DrugsAdapter(list.toMutableList())
            }
            // A null shopOrder falls back to a default ShopOrder, so the count and the total show
            // that object's default values.
            val shopOrder = item.shopOrder ?: Order.ShopOrder()
            // Renders as 共N件商品，合计：, with the amount in the next text view. For example, a
            // goodsCount of 3 gives 共3件商品，合计：.
            helper.setText(R.id.mTvOrderSeveral, "共${shopOrder.goodsCount}件商品，合计：")
            helper.setText(R.id.mTvOrderTotal, "¥${shopOrder.totalPrice.toPrice}")
        }
    }

    /**
     * Shared binding for the seven pharmacy order states. It matches
     * DrugOrderManagementItemProvider but also shows the pharmacy name and reads the order number
     * from shopOrder.
     */
    abstract class DrugOrderManagementPreparationPharmacyItemProvider(
        override val itemViewType: Int,
        @LayoutRes override val layoutId: Int
    ) : BaseItemProvider<Order>() {

        override fun convert(helper: BaseViewHolder, item: Order) {
            val type = Order.ConsultType.find(item.consultType)
            val info = StringBuilder("推送类型：${type?.textValue ?: ""}").apply {
                if (type != null && type.isShowOrderNumber) {
                    // The number comes from shopOrder here, so a null shopOrder leaves it empty
                    // even when the consult type asks for it to be shown.
                    append("    订单编号：${item.shopOrder?.orderSn ?: ""}")
                }
            }
            helper.setText(R.id.mTvOrderInfo, info.toString())
            val appUser = item.appUser ?: User()
            imageLoader.with {
                url = appUser.avatar
                placeholder = R.color.defaultAvatar
            }.into(helper.getView<ImageView>(R.id.mCivOrderAvatar))
            helper.setText(
                R.id.mTvOrderPatientNameGenderAge,
                listOf(appUser.name, appUser.gender.apiGender, "${appUser.birthday.apiAge}岁").getSplicePoint()
            )
            // A null clinics falls back to a default Clinic, so the pharmacy name shows its
            // default value.
            helper.setText(R.id.mTvOrderPharmacyName, (item.clinics ?: Clinic()).name)
            // As in the general drug row, this tags the original goods objects in place before
            // they go to the nested DrugsAdapter.
            val list = item.goodsList?.map {
                it.apply { this.itemType = DrugsAdapter.ItemType.DRUG_ORDER_MANAGEMENT.intValue }
            } ?: emptyList()
            helper.getView<RecyclerView>(R.id.mRvOrderDrug).apply {
                layoutManager = object : LinearLayoutManager(this@DrugOrderManagementPreparationPharmacyItemProvider.context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                adapter = DrugsAdapter(list.toMutableList())
            }
            // The same default ShopOrder fallback is used for the count and the total, after it
            // already supplied the order number above.
            val shopOrder = item.shopOrder ?: Order.ShopOrder()
            helper.setText(R.id.mTvOrderSeveral, "共${shopOrder.goodsCount}件商品，合计：")
            helper.setText(R.id.mTvOrderTotal, "¥${shopOrder.totalPrice.toPrice}")
        }
    }

    /**无法购药（药店处备货）*/
    class DrugOrderManagementPreparationPharmacyNotPurchasedItemProvider(
        override val itemViewType: Int = ItemType.DRUG_ORDER_MANAGEMENT_NOT_PURCHASED.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_drug_order_management_preparation_pharmacy_not_purchased
    ) : DrugOrderManagementPreparationPharmacyItemProvider(itemViewType, layoutId)

    /**待支付*/
    class DrugOrderManagementPreparationPharmacyPendingPaymentItemProvider(
        override val itemViewType: Int = ItemType.DRUG_ORDER_MANAGEMENT_PENDING_PAYMENT.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_drug_order_management_preparation_pharmacy_pending_payment
    ) : DrugOrderManagementPreparationPharmacyItemProvider(itemViewType, layoutId)

    /**待发货*/
    class DrugOrderManagementPreparationPharmacyPendingShipItemProvider(
        override val itemViewType: Int = ItemType.DRUG_ORDER_MANAGEMENT_PENDING_SHIP.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_drug_order_management_preparation_pharmacy_pending_ship
    ) : DrugOrderManagementPreparationPharmacyItemProvider(itemViewType, layoutId)

    /**已发货*/
    class DrugOrderManagementPreparationPharmacyShippedItemProvider(
        override val itemViewType: Int = ItemType.DRUG_ORDER_MANAGEMENT_SHIPPED.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_drug_order_management_preparation_pharmacy_shipped
    ) : DrugOrderManagementPreparationPharmacyItemProvider(itemViewType, layoutId)

    /**待评价*/
    class DrugOrderManagementPreparationPharmacyPendingEvaluationItemProvider(
        override val itemViewType: Int = ItemType.DRUG_ORDER_MANAGEMENT_PENDING_EVALUATION.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_drug_order_management_preparation_pharmacy_pending_evaluation
    ) : DrugOrderManagementPreparationPharmacyItemProvider(itemViewType, layoutId)

    /**已完成*/
    class DrugOrderManagementPreparationPharmacyCompletedItemProvider(
        override val itemViewType: Int = ItemType.DRUG_ORDER_MANAGEMENT_COMPLETED.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_drug_order_management_preparation_pharmacy_completed
    ) : DrugOrderManagementPreparationPharmacyItemProvider(itemViewType, layoutId)

    /**已取消*/
    class DrugOrderManagementPreparationPharmacyCancelledItemProvider(
        override val itemViewType: Int = ItemType.DRUG_ORDER_MANAGEMENT_CANCELLED.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_drug_order_management_preparation_pharmacy_cancelled
    ) : DrugOrderManagementPreparationPharmacyItemProvider(itemViewType, layoutId)

    /**
     * Shared binding for all eight after-sale states. It shows the patient, the application time,
     * the pharmacy and the list of drugs under after-sale, with no order number or totals.
     */
    abstract class AfterSaleOrderItemProvider(
        override val itemViewType: Int,
        @LayoutRes override val layoutId: Int
    ) : BaseItemProvider<Order>() {

        // The base handling runs first. Then the clicked view's id is checked.
        override fun onChildClick(helper: BaseViewHolder, view: View, data: Order, position: Int) {
            super.onChildClick(helper, view, data, position)
            // Only the drug list id is matched. Any other child id does nothing further here.
            when (view.id) {
                R.id.mRvOrderDrug -> {
                    Log.e("我点击了商品", "123")
                }
            }
        }

        // Sets the same avatar and patient summary as the drug rows. The header is the application
        // time instead of a consult type.
        override fun convert(helper: BaseViewHolder, item: Order) {
            val appUser = item.appUser ?: User()
            imageLoader.with {
                url = appUser.avatar
                placeholder = R.color.defaultAvatar
            }.into(helper.getView<ImageView>(R.id.mCivOrderAvatar))
            helper.setText(
                R.id.mTvOrderPatientNameGenderAge,
                listOf(appUser.name, appUser.gender.apiGender, "${appUser.birthday.apiAge}岁").getSplicePoint()
            )
            // The title is applyTime followed by 售后.
            helper.setText(R.id.mTvOrderTitle, "${item.applyTime}售后")
            // A null clinics falls back to a default Clinic for the pharmacy name.
            helper.setText(R.id.mTvOrderPharmacyName, (item.clinics ?: Clinic()).name)
            helper.getView<RecyclerView>(R.id.mRvOrderDrug).apply {
                layoutManager = object : LinearLayoutManager(this@AfterSaleOrderItemProvider.context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                // Unlike the drug rows, these drug items are passed as they are, without their
                // itemType being overwritten. Each bind creates a new DrugsAdapter over a copied
                // list.
                adapter = DrugsAdapter(item.afterSaleOrderDrugList.toMutableList())
            }
        }
    }

    /**仅退款：审核中*/
    class AfterSaleOrderRefundUnderReviewItemProvider(
        override val itemViewType: Int = ItemType.AFTER_SALE_ORDER_REFUND_UNDER_REVIEW.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_after_sale_order_refund_under_review
    ) : AfterSaleOrderItemProvider(itemViewType, layoutId)

    /**仅退款：已驳回*/
    class AfterSaleOrderRefundRejectedItemProvider(
        override val itemViewType: Int = ItemType.AFTER_SALE_ORDER_REFUND_REJECTED.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_after_sale_order_refund_rejected
    ) : AfterSaleOrderItemProvider(itemViewType, layoutId)

    /**仅退款：已通过*/
    class AfterSaleOrderRefundPassedItemProvider(
        override val itemViewType: Int = ItemType.AFTER_SALE_ORDER_REFUND_PASSED.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_after_sale_order_refund_passed
    ) : AfterSaleOrderItemProvider(itemViewType, layoutId)

    /**退货并退款：审核中*/
    class AfterSaleOrderReturnRefundUnderReviewItemProvider(
        override val itemViewType: Int = ItemType.AFTER_SALE_ORDER_RETURN_REFUND_UNDER_REVIEW.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_after_sale_order_return_refund_under_review
    ) : AfterSaleOrderItemProvider(itemViewType, layoutId)

    /**退货并退款：已驳回*/
    class AfterSaleOrderReturnRefundRejectedItemProvider(
        override val itemViewType: Int = ItemType.AFTER_SALE_ORDER_RETURN_REFUND_REJECTED.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_after_sale_order_return_refund_rejected
    ) : AfterSaleOrderItemProvider(itemViewType, layoutId)

    /**退货并退款：待退货（待买家回寄）*/
    class AfterSaleOrderReturnRefundPendingReturnItemProvider(
        override val itemViewType: Int = ItemType.AFTER_SALE_ORDER_RETURN_REFUND_PENDING_RETURN.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_after_sale_order_return_refund_pending_return
    ) : AfterSaleOrderItemProvider(itemViewType, layoutId)

    /**退货并退款：待退款*/
    class AfterSaleOrderReturnRefundPendingReturnRefundItemProvider(
        override val itemViewType: Int = ItemType.AFTER_SALE_ORDER_RETURN_REFUND_PENDING_RETURN_REFUND.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_after_sale_order_return_refund_pending_return_refund
    ) : AfterSaleOrderItemProvider(itemViewType, layoutId)

    /**退货并退款：已通过*/
    class AfterSaleOrderReturnRefundPassedItemProvider(
        override val itemViewType: Int = ItemType.AFTER_SALE_ORDER_RETURN_REFUND_PASSED.intValue,
        @LayoutRes override val layoutId: Int = R.layout.item_after_sale_order_return_refund_passed
    ) : AfterSaleOrderItemProvider(itemViewType, layoutId)

    /**
     * Reads the view type straight from the order's own itemType, without checking it against
     * ItemType. Whoever builds the data list must set each Order.itemType to one of the registered
     * view types.
     */
    override fun getItemType(data: List<Order>, position: Int): Int {
        return data[position].itemType
    }
}
