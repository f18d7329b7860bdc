/*
 * Models one order record that Gson decodes from server JSON and @Parcelize passes between Android
 * components; the same flat class covers drug shop orders, consultation orders and after-sale
 * refund orders. The integer codes in status, type and consultType become enum constants through
 * each enum's find method. The computed properties then use those constants to pick an
 * OrdersAdapter row type or an InquiryDetailsActivity fragment. Nothing in this class copies those
 * computed values into the stored itemType field that MultiItemEntity requires, and
 * afterSaleOrderDrugList retags the single shopOrderGoods drug as an after-sale row.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melbelia.inquiry.doctor.api.request.GetUnderWayOrderListType
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.business.OrdersAdapter
import com.melbelia.inquiry.doctor.business.workbench.InquiryDetailsActivity
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor and a key
 * missing from the JSON keeps its default: empty strings, zeros, false, null for the nested lists
 * and objects, but fresh User and NormalPrescription instances for appUser and normalPrescription.
 * status and itemType are the only var properties, so they can change after decoding. Both are
 * constructor parameters and so are written into the Parcel, while the computed properties below
 * are not stored.
 */
@Parcelize
data class Order(
    /**
     * 单号
     */
    @SerializedName("expressNo")
    val expressNo: String = "",
    /**
     * 全地址
     */
    @SerializedName("fullAddress")
    val fullAddress: String = "",
    /**
     * 物流公司
     */
    @SerializedName("deliveryCompany")
    val deliveryCompany: String = "",
    /**
     * 医生拒绝理由
     */
    @SerializedName("refuseReason")
    val refuseReason: String = "",
    /**
     * 处方退款原因
     */
    @SerializedName("reason")
    val reason: String = "",

    @SerializedName("appUser")
    val appUser: User? = User(),

    @SerializedName("normalPrescription")
    val normalPrescription: NormalPrescription? = NormalPrescription(),
    /**
     * 预约时间
     */
    @SerializedName("appointmentTime")
    val appointmentTime: String = "",
    /**
     * 申请时间
     */
    @SerializedName("applyTime")
    val applyTime: String = "",
    /**
     * 创建时间
     */
    @SerializedName("createTime")
    val createTime: String = "",
    /**
     * 备注
     */
    @SerializedName("description")
    val description: String = "",
    /**
     * 支付方式 1:支付宝 2:微信 10:IOS支付 20:银行转账
     */
    @SerializedName("payType")
    val payType: Int = 0,
    /**
     * 支付流水号
     */
    @SerializedName("paySn")
    val paySn: String = "",
    /**
     * 支付时间
     */
    @SerializedName("payTime")
    val payTime: String = "",
    /**
     * 发货时间
     */
    @SerializedName("deliveryTime")
    val deliveryTime: String = "",
    /**
     * 接诊时间
     */
    @SerializedName("receivingTime")
    val receivingTime: String = "",
    /**
     * id
     */
    @SerializedName("id")
    val id: String = "",
    /**
     * 订单号
     */
    @SerializedName("orderSn")
    val orderSn: String = "",
    /**
     * 收货人
     */
    @SerializedName("receiver")
    val receiver: String = "",
    /**
     * 收货人电话
     */
    @SerializedName("phone")
    val phone: String = "",
    /**
     * 其他说明
     */
    @SerializedName("otherStatement")
    val otherStatement: String = "",
    /**
     * 店铺订单地址信息
     */
    @SerializedName("address")
    val address: String = "",
    /**
     * 订单时间
     */
    @SerializedName("orderTime")
    val orderTime: String = "",
    /**
     * 0:未购买
     * 1:待付款
     * 2:待发货
     * 3:已发货
     * 4:待评价
     * 5:已完成
     * 6:已取消
     *
     * 1:待付款 2:待接诊 3:服务中 4:待评价 5:已完成
     */
    @SerializedName("status")
    var status: Int = 0,
    /**
     * 总金额
     */
    @SerializedName("totalFee")
    val totalFee: Double = 0.0,
    /**
     * 拍摄图片,多张时用","分隔
     */
    @SerializedName("images")
    val images: String = "",
    /**
     * 处方
     */
    @SerializedName("prescription")
    val prescription: String = "",
    /**
     * 用药说明
     */
    @SerializedName("directions")
    val directions: String = "",
    /**
     * 医嘱
     */
    @SerializedName("medicalAdvice")
    val medicalAdvice: String = "",
    /**
     * 零售： 快递单号
     */
    @SerializedName("remark")
    val remark: String = "",
    /**
     * 问诊内容
     */
    @SerializedName("consultInfo")
    val consultInfo: String = "", @SerializedName("isBegin") val isBegin: Boolean = false, @SerializedName("goodsList")
    val goodsList: List<Drug>? = null,

    @SerializedName("shopOrderGoodsList")
    val shopOrderGoodsList: List<Drug>? = null,

    @SerializedName("shopOrderGoods")
    val shopOrderGoods: Drug? = null,
    /**
     * 总费用
     */
    @SerializedName("totalPrice")
    val totalPrice: Double = 0.0,
    /**
     * 优惠券费用
     */
    @SerializedName("discountPrice")
    val discountPrice: Double = 0.0,
    /**
     * 应退款费用
     */
    @SerializedName("retreatPrice")
    val retreatPrice: Double = 0.0,
    /**
     * 运费
     */
    @SerializedName("freight")
    val freight: Double = 0.0,
    /**
     * 问诊类型，见 ConsultType
     */
    @SerializedName("consultType")
    val consultType: Int = 0,
    /**
     * 类型，见 Type、AfterSaleOrderType
     */
    @SerializedName("type")
    val type: Int = 0,

    @SerializedName("shopOrder")
    val shopOrder: ShopOrder? = null,

    @SerializedName("shopOrderAfterSale")
    val shopOrderAfterSale: ShopOrderAfterSale? = null,
    /**
     * 问诊单
     */
    @SerializedName("consultOrder")
    val consultOrder: ConsultOrder? = null,

    /**
     * 公益订单
     */
    @SerializedName("freeConsultation")
    val freeConsultation: FreeConsultation? = null,

    /**门诊订单*/
    @SerializedName("clinics")
    val clinics: Clinic? = null,

    @SerializedName("replyTime")
    val replyTime: String = "",
    @SerializedName("acceptTime")
    val acceptTime: String = "", override var itemType: Int = 0
) : Parcelable, MultiItemEntity {
    // Drug order status codes 1 to 6. Code 0, which the status field doc lists as not purchased,
    // has no constant here, so find(0) returns null.
    enum class DrugOrderStatus(val intValue: Int) {
        PENDING_PAYMENT(1), PENDING_SHIP(2), SHIPPED(3), PENDING_EVALUATION(4), COMPLETED(5), CANCELLED(6);

        companion object {
            /**
             * Scans the constants in declaration order and returns the first whose intValue equals
             * value, or null when none matches; for example find(7) is null.
             */
            fun find(value: Int): DrugOrderStatus? {
                for (type in DrugOrderStatus.values()) {
                    if (type.intValue == value) {
                        return type
                    }
                }
                return null
            }
        }
    }

    // The computed row type and fragment below branch only on ONGOING (3), PENDING_EVALUATE (4)
    // and COMPLETED (5). PENDING_PAYMENT, PENDING_CONFIRM and OVER therefore all fall through to
    // the new-order default.
    enum class InquiryServiceStatus(val intValue: Int) {
        PENDING_PAYMENT(1), PENDING_CONFIRM(2), ONGOING(3), PENDING_EVALUATE(4), COMPLETED(5), OVER(6);

        companion object {
            /**
             * Returns null for codes outside 1 to 6, and the getters in this class treat that the
             * same as an unmatched status.
             */
            fun find(value: Int): InquiryServiceStatus? {
                for (type in InquiryServiceStatus.values()) {
                    if (type.intValue == value) {
                        return type
                    }
                }
                return null
            }
        }
    }

    /**
     * 退款售后订单类型
     */
    enum class AfterSaleOrderType(val intValue: Int) {
        /**
         * Read from the order's type field, not from status; afterSaleOrderItemType uses these two
         * codes to choose which status branch applies.
         */
        REFUND(1), RETURN_REFUND(2);

        companion object {
            /**
             * Any other type code, including the default 0, gives null, which makes
             * afterSaleOrderItemType return 0.
             */
            fun find(value: Int): AfterSaleOrderType? {
                for (type in AfterSaleOrderType.values()) {
                    if (type.intValue == value) {
                        return type
                    }
                }
                return null
            }
        }
    }

    /**
     * 现在订单状态 1：审核中 2：不通过 3：待回寄 4：待退款 5：已通过
     */
    enum class AfterSaleOrderStatus(val intValue: Int) {
        /**
         * PENDING_RETURN (3) and PENDING_RETURN_REFUND (4) produce a row type only for
         * return-and-refund orders; for a plain refund they map to nothing.
         */
        UNDER_REVIEW(1), REJECTED(2), PENDING_RETURN(3), PENDING_RETURN_REFUND(4), PASSED(5);

        companion object {
            fun find(value: Int): AfterSaleOrderStatus? {
                for (type in values()) {
                    if (type.intValue == value) {
                        return type
                    }
                }
                return null
            }
        }

    }

    // Uses the same codes 1 to 5 as ConsultType but carries only a label. The type field doc
    // points to both this enum and AfterSaleOrderType, so the same integer is read as a consult
    // type or an after-sale type depending on the order.
    enum class Type private constructor(val intValue: Int, val textValue: String) {
        IMAGE_TEXT(1, "图文"), VOICE(2, "语音"), VIDEO(3, "视频"), FREE_CLINIC(4, "公益行"), NOT_INQUIRY(
            5,
            "非咨询"
        );

        companion object {
            /**
             * A code of 0 or above 5 gives null.
             */
            fun find(value: Int): Type? {
                for (type in values()) {
                    if (type.intValue == value) {
                        return type
                    }
                }
                return null
            }
        }
    }

    // Same codes and labels as Type plus isShowOrderNumber, which is true for IMAGE_TEXT, VOICE
    // and VIDEO and false for FREE_CLINIC and NOT_INQUIRY.
    enum class ConsultType private constructor(
        val intValue: Int,
        val textValue: String,
        val isShowOrderNumber: Boolean
    ) {
        IMAGE_TEXT(1, "图文", true), VOICE(2, "语音", true), VIDEO(3, "视频", true), FREE_CLINIC(
            4,
            "公益行",
            false
        ),
        NOT_INQUIRY(5, "非咨询", false);

        companion object {
            /**
             * For example, find(3) returns VIDEO, whose isShowOrderNumber is true, while find(4)
             * returns FREE_CLINIC, whose flag is false.
             */
            fun find(value: Int): ConsultType? {
                for (type in values()) {
                    if (type.intValue == value) {
                        return type
                    }
                }
                return null

            }
        }
    }

    // Nested summary of a drug shop order; its status uses the codes in Status below, including 0.
    @Parcelize
    data class ShopOrder(
        @SerializedName("id") val id: String = "",
        @SerializedName("status") val status: Int = 0,
        @SerializedName("goodsCount") val goodsCount: Int = 0,
        @SerializedName("totalPrice") val totalPrice: Double = 0.0,
        @SerializedName("orderSn") val orderSn: String = ""
    ) : Parcelable {

        /**
         * Each constant overrides the abstract ordersAdapterItemType, so a new constant will not
         * compile until it is mapped to an OrdersAdapter row type.
         */
        enum class Status(val intValue: Int) {

            NOT_PURCHASED(0) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_NOT_PURCHASED
            },
            PENDING_PAYMENT(1) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_PAYMENT
            },
            PENDING_SHIP(2) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_SHIP
            },
            SHIPPED(3) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_SHIPPED
            },
            PENDING_EVALUATION(4) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_EVALUATION
            },
            COMPLETED(5) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_COMPLETED
            },
            CANCELLED(6) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_CANCELLED
            };

            /**
             * 0:未购买
             * 1:待付款
             * 2:待发货
             * 3:已发货
             * 4:待评价
             * 5:已完成
             * 6:已取消
             */
            abstract val ordersAdapterItemType: OrdersAdapter.ItemType

            companion object {

                /**
                 * Unlike DrugOrderStatus.find, this lookup accepts 0 and returns NOT_PURCHASED;
                 * codes above 6 give null.
                 */
                fun find(value: Int): Status? {
                    for (type in values()) {
                        if (type.intValue == value) {
                            return type
                        }
                    }
                    return null
                }
            }
        }
    }

    // Starts from INQUIRY_SERVICE_NEW_ORDER and overrides it only for ONGOING, PENDING_EVALUATE
    // and COMPLETED. Status 3 with isBegin true gives INQUIRY_SERVICE_SERVING, and status 3 with
    // isBegin false gives INQUIRY_SERVICE_PENDING_SERVICE. Status 4 or 5 gives
    // INQUIRY_SERVICE_OVER, while status 1, 2, 6 or an unknown code keeps the new-order type. The
    // getter returns the enum's intValue, matching the Int type of itemType.
    val inquiryServiceItemType: Int
        get() {
            var type: OrdersAdapter.ItemType = OrdersAdapter.ItemType.INQUIRY_SERVICE_NEW_ORDER
            when (InquiryServiceStatus.find(status)) {
                InquiryServiceStatus.ONGOING -> {
                    // isBegin splits the ongoing state into started and not yet started; it has no
                    // effect for any other status.
                    type = if (isBegin) {
                        OrdersAdapter.ItemType.INQUIRY_SERVICE_SERVING
                    } else {
                        OrdersAdapter.ItemType.INQUIRY_SERVICE_PENDING_SERVICE
                    }
                }
                InquiryServiceStatus.PENDING_EVALUATE, InquiryServiceStatus.COMPLETED -> {
                    type = OrdersAdapter.ItemType.INQUIRY_SERVICE_OVER
                }
                else -> {
                }
            }
            return type.intValue
        }

    // Uses the same branches as inquiryServiceItemType, so a row's type and the detail screen
    // built for it agree; changing one mapping without the other makes them diverge. Each access
    // calls a companion factory again and passes this order.
    val inquiryDetailsContainerFragment: InquiryDetailsActivity.ContainerFragment
        get() {
            val fragment: InquiryDetailsActivity.ContainerFragment
            when (InquiryServiceStatus.find(status)) {
                InquiryServiceStatus.ONGOING -> {
                    fragment = if (isBegin) {
                        InquiryDetailsActivity.ContainerFragment.servingNewInstance(order = this)
                    } else {
                        InquiryDetailsActivity.ContainerFragment.pendingServiceNewInstance(order = this)
                    }
                }
                InquiryServiceStatus.PENDING_EVALUATE, InquiryServiceStatus.COMPLETED -> {
                    fragment = InquiryDetailsActivity.ContainerFragment.overNewInstance(order = this)
                }
                else -> {
                    // Covers a null result from find as well as PENDING_PAYMENT, PENDING_CONFIRM
                    // and OVER.
                    fragment = InquiryDetailsActivity.ContainerFragment.newOrderNewInstance(this)
                }
            }
            return fragment
        }

    // Looks up in two levels: the order's type field picks refund or return-and-refund, then
    // status picks the row. For example, type 2 with status 3 gives
    // AFTER_SALE_ORDER_RETURN_REFUND_PENDING_RETURN. Type 1 with status 3 matches no refund
    // branch, leaves the result null and returns 0, and so does any unknown type code.
    val afterSaleOrderItemType: Int
        get() {
            // This local named type shadows the type property, which is why the lookup below reads
            // this.type. Without the qualifier the call would pass an OrdersAdapter.ItemType where
            // an Int is expected and would not compile.
            var type: OrdersAdapter.ItemType? = null
            when (AfterSaleOrderType.find(this.type)) {
                AfterSaleOrderType.REFUND -> {
                    // A refund-only order has no return step, so statuses 3 and 4 stay unmapped
                    // here.
                    when (AfterSaleOrderStatus.find(status)) {
                        AfterSaleOrderStatus.UNDER_REVIEW -> {
                            type = OrdersAdapter.ItemType.AFTER_SALE_ORDER_REFUND_UNDER_REVIEW
                        }
                        AfterSaleOrderStatus.REJECTED -> {
                            type = OrdersAdapter.ItemType.AFTER_SALE_ORDER_REFUND_REJECTED
                        }
                        AfterSaleOrderStatus.PASSED -> {
                            type = OrdersAdapter.ItemType.AFTER_SALE_ORDER_REFUND_PASSED
                        }
                        else -> {
                        }
                    }
                }
                // All five after-sale statuses have a row type in this branch.
                AfterSaleOrderType.RETURN_REFUND -> {
                    when (AfterSaleOrderStatus.find(status)) {
                        AfterSaleOrderStatus.UNDER_REVIEW -> {
                            type = OrdersAdapter.ItemType.AFTER_SALE_ORDER_RETURN_REFUND_UNDER_REVIEW
                        }
                        AfterSaleOrderStatus.REJECTED -> {
                            type = OrdersAdapter.ItemType.AFTER_SALE_ORDER_RETURN_REFUND_REJECTED
                        }
                        AfterSaleOrderStatus.PENDING_RETURN -> {
                            type = OrdersAdapter.ItemType.AFTER_SALE_ORDER_RETURN_REFUND_PENDING_RETURN
                        }
                        AfterSaleOrderStatus.PENDING_RETURN_REFUND -> {
                            type = OrdersAdapter.ItemType.AFTER_SALE_ORDER_RETURN_REFUND_PENDING_RETURN_REFUND
                        }
                        AfterSaleOrderStatus.PASSED -> {
                            type = OrdersAdapter.ItemType.AFTER_SALE_ORDER_RETURN_REFUND_PASSED
                        }
                        else -> {
                        }
                    }
                }
                else -> {
                }
            }
            // 0 is the fallback row type for every unmatched type and status combination.
            return type?.intValue ?: 0
        }

    // Returns a function of the list type and ignores this order's own fields: each ongoing-order
    // list (图文/语音/视频) shows its rows as that type's select-order row.
    val selectOrderItemType: (GetUnderWayOrderListType) -> Int
        get() = OrderSelectOrderItemType1()

    // Only the id is decoded; Gson skips any other keys in the nested JSON object.
    @Parcelize
    data class NormalPrescription(@SerializedName("id") val id: String = "") : Parcelable

    @Parcelize
    data class FreeConsultation(@SerializedName("id") val id: String = "") : Parcelable

    // Carries the consultation order's id and orderSn, both empty when absent from the JSON.
    @Parcelize
    data class ConsultOrder(
        @SerializedName("id") val id: String = "",
        @SerializedName("orderSn") val orderSn: String = ""
    ) : Parcelable

    // Holds only the after-sale order id. Its Status enum repeats ShopOrder.Status exactly,
    // mapping the same codes to the same DRUG_ORDER_MANAGEMENT row types, so editing one mapping
    // leaves the other unchanged.
    @Parcelize
    data class ShopOrderAfterSale(/**
     * 售后订单id
     *
     */
    @SerializedName("id") val id: String = "") : Parcelable {

        enum class Status(val intValue: Int) {

            NOT_PURCHASED(0) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_NOT_PURCHASED
            },
            PENDING_PAYMENT(1) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_PAYMENT
            },
            PENDING_SHIP(2) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_SHIP
            },
            SHIPPED(3) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_SHIPPED
            },
            PENDING_EVALUATION(4) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_EVALUATION
            },
            COMPLETED(5) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_COMPLETED
            },
            CANCELLED(6) {
                override val ordersAdapterItemType: OrdersAdapter.ItemType
                    get() = OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_CANCELLED
            };

            /**
             * 0:未购买
             * 1:待付款
             * 2:待发货
             * 3:已发货
             * 4:待评价
             * 5:已完成
             * 6:已取消
             */
            abstract val ordersAdapterItemType: OrdersAdapter.ItemType

            companion object {

                /**
                 * Returns NOT_PURCHASED for 0 and null for any code outside 0 to 6.
                 */
                fun find(value: Int): Status? {
                    for (type in Status.values()) {
                        if (type.intValue == value) {
                            return type
                        }
                    }
                    return null
                }
            }
        }

    }

    // Wraps the nullable shopOrderGoods in a list and drops the null, so the result has zero or
    // one element and is a new list on each access.
    val afterSaleOrderDrugList: List<Drug> get() {
        val       drugs = mutableListOf(shopOrderGoods).filterNotNull()
        // filterNotNull keeps the same Drug reference, so this sets itemType on the object this
        // order holds, not on a copy. Reading the property therefore also retags shopOrderGoods
        // itself as an AFTER_SALE_ORDER row, and the change persists after the call.
        drugs.forEach { drug ->
            drug.itemType = DrugsAdapter.ItemType.AFTER_SALE_ORDER.intValue
        }
        return drugs
    }
}
