/*
 * Shows the details of one drug shop order. The activity takes a shop order id from its extras,
 * fetches the order in its await block, and maps the order's status to one of six fragment
 * subclasses, which it places in the container. All six fragments share ContainerFragment's
 * binding and click handling. Each one differs only in the layout id that its private interface
 * supplies through bindLayout. The synthetic view references are resolved by id against whichever
 * layout the fragment inflated. A String event on key "9386" closes the screen.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.PayMethod
import com.melbelia.inquiry.doctor.api.ShopOrderApi
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.melbelia.inquiry.doctor.text.toPrice
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.value.zeroToString
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_drug_order_details_pending_payment.*
import kotlinx.coroutines.CoroutineScope

class DrugOrderDetailsActivity :
    CoroutineBaseTitleActivity<Unit>() {

    companion object {

        /**
         * Extra key for the shop order id. The await block fetches details with this id.
         */
        private const val ID = "id"

        /**
         * Extra key for the second id. initData stores it in orderId.
         */
        private const val ORDER_ID = "id1"

        /**
         * Both ids go into one bundle under ID and ORDER_ID. initData reads them back with the
         * same keys, so the keys and the argument order must stay paired.
         */
        fun start(id: String, orderId: String) {
            ActivityUtils.startActivity(bundleOf(ID to id,ORDER_ID to orderId), DrugOrderDetailsActivity::class.java)
        }
    }

    private var shopOrderId = ""
    private var orderId = ""

    override fun bindTitle(): CharSequence = "订单详情"

    /**
     * A null bundle or a missing key leaves the matching field at its initial value. No error is
     * raised here.
     */
    override fun initData(extras: Bundle?) {
        extras?.run {
            getString(ID)?.let { shopOrderId = it }
            getString(ORDER_ID)?.let { orderId = it }
        }
    }

    /**
     * The observer is bound to this activity's lifecycle. Any String posted on this key finishes
     * the screen, and the payload itself is ignored.
     */
    override fun initEventBus() {
        LiveEventBus.get("9386", String::class.java).observe(this, Observer {
            finish()
        })
    }

    /**
     * The order detail is awaited first. DrugOrderStatus.find then resolves order.status. If it
     * returns null, the run block is skipped and the container stays empty. Otherwise the when
     * covers all six statuses, so containerFragment always gets a value. The same Order object is
     * handed to the chosen fragment as its argument.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {

            val order = ShopOrderApi
                .getClinicsShopOrderDetail(shopOrderId).await()
            Order.DrugOrderStatus
                .find(order.status)
                ?.run {
                    val containerFragment =
                    when (this) {
                        Order.DrugOrderStatus.PENDING_PAYMENT -> ContainerFragment.pendingPaymentNewInstance(
                            order
                        )
                        Order.DrugOrderStatus.PENDING_SHIP -> ContainerFragment.shipNewInstance(
                            order
                        )
                        Order.DrugOrderStatus.SHIPPED -> {
                            Log.e("Status++++SHIPPED",this.toString())
                            ContainerFragment.shippedNewInstance(order)
                        }
                        Order.DrugOrderStatus.PENDING_EVALUATION -> {
                            Log.e("Status++++",this.toString())
                            ContainerFragment.pendingEvaluationNewInstance(order)
                        }

                        Order.DrugOrderStatus.COMPLETED -> ContainerFragment.completedNewInstance(
                            order
                        )
                        Order.DrugOrderStatus.CANCELLED -> ContainerFragment.cancelledNewInstance(
                            order
                        )
                    }
                    // Replacing rather than adding means a later run of this block puts the new
                    // status fragment in place of the previous one.
                    FragmentUtils.replace(
                        supportFragmentManager,
                        containerFragment,
                        R.id.mFlDrugOrderDetailsContainer
                    )
                }
        }

    override fun bindLayout(): Int = R.layout.activity_drug_order_details

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun onDebouchingClick(view: View) {
    }

    /**
     * Holds a layout id. ContainerFragment's bindLayout() reads it, and each concrete fragment
     * gets it from its own private interface.
     */
    private interface IContainer {
        @get:LayoutRes
        val bindLayout: Int
    }

    /**
     * The class is abstract because it never implements the bindLayout property. A subclass
     * becomes concrete only by also taking one of the layout interfaces.
     */
    abstract class ContainerFragment : CoroutineBaseFragment<Unit>(),
        IContainer {

        companion object {

            /**
             * Argument key for the Order. The order travels as a Parcelable and is read back with
             * getParcelable in initData.
             */
            const val ORDER = "order"

            /**
             * Each factory builds its subclass and puts the order into the fragment's arguments.
             * The fragment reads it back in initData, not through a constructor.
             */
            fun pendingPaymentNewInstance(order: Order):
                PendingPaymentFragment {
                val fragment = PendingPaymentFragment()
                fragment.arguments = bundleOf(ORDER to order)
                return fragment
            }

            fun shipNewInstance(order: Order): ShipFragment {
                val fragment = ShipFragment()
                fragment.arguments = bundleOf(ORDER to order)
                return fragment
            }

            fun shippedNewInstance(order: Order): ShippedFragment {
                val fragment = ShippedFragment()
                fragment.arguments = bundleOf(ORDER to order)
                return fragment
            }

            fun pendingEvaluationNewInstance(order: Order):
                PendingEvaluationFragment {
                val fragment = PendingEvaluationFragment()
                fragment.arguments = bundleOf(ORDER to order)
                return fragment
            }

            fun completedNewInstance(order: Order): CompletedFragment {
                val fragment = CompletedFragment()
                fragment.arguments = bundleOf(ORDER to order)
                return fragment
            }

            fun cancelledNewInstance(order: Order): CancelledFragment {
                val fragment = CancelledFragment()
                fragment.arguments = bundleOf(ORDER to order)
                return fragment
            }
        }

        /**
         * Holds an empty Order until initData finds a parcelable under ORDER. If the argument is
         * missing, the views show the empty order's fields.
         */
        var order = Order()

        override fun initData(arguments: Bundle?) {
            arguments?.getParcelable<Order>(ORDER)?.let { order = it }
        }

        /**
         * Null appUser and clinics are replaced with empty objects, so binding continues with
         * blank values. Patient info joins the name, the age (from birthday, with a 岁 suffix) and
         * the gender through getSplicePoint.
         */
        override fun initView(savedInstanceState: Bundle?) {
            mTvDrugOrderDetailsOrderNumber.text = "订单编号：${order.orderSn}"
            mTvDrugOrderDetailsConsignee.text = order.receiver
            mTvDrugOrderDetailsConsigneePhone.text = order.phone
            mTvDrugOrderDetailsShippingAddress.text = order.address
            (order.appUser ?: User())
                .let { user ->
                    imageLoader.with {
                        url = user.avatar
                        placeholder = R.color.defaultAvatar
                    }.into(mCivDrugOrderDetailsPatientAvatar)
                    mTvDrugOrderDetailsPatientInfo.text = listOf(
                        user.name,
                        "${user.birthday.apiAge}岁",
                        user.gender.apiGender
                    ).getSplicePoint()
                }
            (order.clinics ?: Clinic())
                .let { clinic ->
                    mTvDrugOrderDetailsClinicName.text = clinic.name
                }
            // apply changes each goods item in place and sets its itemType before the list is
            // copied into a mutable list. If shopOrderGoodsList is null, the adapter gets null.
            // The layout manager uses rootView1's context, so bindLayout must have run before
            // initView, or the lateinit read throws.
            order.shopOrderGoodsList
                ?.map { it.apply { itemType = DrugsAdapter.ItemType.DRUG_ORDER_DETAILS.intValue } }
                ?.toMutableList()
                .let { drugs ->
                    findViewById<RecyclerView>(R.id.mRvDrugOrderDetailsDrug).run {
                        layoutManager = LinearLayoutManager(rootView1.context).apply {
                            orientation = RecyclerView.VERTICAL
                        }
                        val drugOrderDetailsAdapter = DrugOrderDetailsAdapter(drugs)
                        adapter = drugOrderDetailsAdapter
                        drugOrderDetailsAdapter.notifyDataSetChanged()
                    }
                }
            mTvDrugOrderDetailsRemark.text = order.remark
            // totalPrice and totalFee go through toPrice. discountPrice and retreatPrice are
            // printed as they are, after the ¥ sign.
            mTvDrugOrderDetailsTotalPrice.text = "¥${order.totalPrice.toPrice}"
            mTvDrugOrderDetailsDiscountedPrice.text = "¥${order.discountPrice}"
            mTvDrugOrderDetailsFollowUpFee.text = "¥${order.retreatPrice}"
            // Freight goes through zeroToString with a ¥ prefix and the free-shipping text 免运费.
            mTvDrugOrderDetailsShippingCost.text =
                order.freight.zeroToString("¥", null, "免运费")
            mTvDrugOrderDetailsTotal.text = "¥${order.totalFee.toPrice}"
            // An unknown payType makes PayMethod.find return null, so the label ends with an empty
            // method name.
            mTvDrugOrderDetailsPaymentMethod?.text =
                "支付方式：${PayMethod.find(order.payType)?.drugOrderDetailsValue ?: ""}"
            mTvDrugOrderDetailsPaymentSerialNumber?.text =
                "支付流水号：${order.paySn}"
            mTvDrugOrderDetailsOderTime.text = "下单时间：${order.createTime}"
            mTvDrugOrderDetailsPaymentTime?.text = "支付时间：${order.payTime}"
            mTvDrugOrderDetailsShipTime?.text = "发货时间：${order.deliveryTime}"
            mTvDrugOrderDetailsDealTime?.text = "成交时间：${order.receivingTime}"
            // All three action views send their clicks to onDebouchingClick through the shared
            // debouchingClick listener.
            applyDebouchingClickListener(
                debouchingClick,
                mTvDrugOrderDetailsShip,
                mTvDrugOrderDetailsViewLogistics,
                mTvDrugOrderDetailsViewEvaluation
            )
        }

        /**
         * Set only inside bindLayout(). It is read in initView for the RecyclerView's context.
         */
        lateinit var rootView1:View
        /**
         * Inflates the layout chosen by the subclass's interface into rootView1, then returns that
         * same id to the base class.
         */
        override fun bindLayout(): Int{
            rootView1=layoutInflater.inflate(bindLayout, null)
            return bindLayout
        }

        /**
         * Nothing is fetched here. The fragment shows only the order it received in its arguments.
         */
        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
            = {
            }

        override fun onDebouchingClick(view: View) {
            when (view) {
                // Shipping needs normalPrescription; if it is null, the !! throws on click. A
                // missing clinic passes an empty id.
                mTvDrugOrderDetailsShip -> ShipActivity.start(
                    order.id ,order.clinics?.id ?: "",order.normalPrescription!!.id)
                // Opens the logistics screen for this order, passing the fixed value 1 as the
                // second argument.
                mTvDrugOrderDetailsViewLogistics -> ViewLogisticsActivity.start(
                    order.id, 1
                )
                // Opens the evaluation screen with the order's id.
                mTvDrugOrderDetailsViewEvaluation -> {
                    Log.e("我点击了查看评价","orderId"+id.toString())

                    ViewEvaluationActivity.start(order.id)
                }
            }
        }
    }

    /**
     * Gives PendingPaymentFragment its layout. The other five interfaces below do the same for
     * their own fragments.
     */
    private interface IPendingPayment : IContainer {
        @get:LayoutRes
        override val bindLayout: Int
            get() = R.layout.fragment_drug_order_details_pending_payment
    }

    class PendingPaymentFragment :
        ContainerFragment(),
        IPendingPayment

    private interface IShip : IContainer {
        @get:LayoutRes
        override val bindLayout: Int
            get() = R.layout.fragment_drug_order_details_pending_ship
    }

    class ShipFragment :
        ContainerFragment(),
        IShip

    private interface IShipped : IContainer {
        @get:LayoutRes
        override val bindLayout: Int
            get() = R.layout.fragment_drug_order_details_shipped
    }

    class ShippedFragment :
        ContainerFragment(),
        IShipped

    private interface IPendingEvaluation : IContainer {
        @get:LayoutRes
        override val bindLayout: Int
            get() = R.layout.fragment_drug_order_details_pending_evaluation
    }

    class PendingEvaluationFragment :
        ContainerFragment(),
        IPendingEvaluation

    private interface ICompleted : IContainer {
        @get:LayoutRes
        override val bindLayout: Int
            get() = R.layout.fragment_drug_order_details_completed
    }

    class CompletedFragment :
        ContainerFragment(),
        ICompleted

    private interface ICancelled : IContainer {
        @get:LayoutRes
        override val bindLayout: Int
            get() = R.layout.fragment_drug_order_details_cancelled
    }

    class CancelledFragment :
        ContainerFragment(),
        ICancelled

    /**
     * Binds each Drug row of the order. A missing goodsSku or goods gives an empty thumbnail URL,
     * so the placeholder colour shows. A null name is still passed to setText. The quantity gets
     * an x prefix, and the price is printed as it is after ¥.
     */
    class DrugOrderDetailsAdapter(data: MutableList<Drug>?) :
        BaseQuickAdapter<Drug, BaseViewHolder>(R.layout.item_drug_order_details, data) {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            Log.e("我到了adapter","1")
            imageLoader.with {
                url = item.goodsSku?.goods?.thumbnail ?: ""
                placeholder = R.color.placeholder
            }.into(helper.getView<View>(R.id.mIvDrugImage))
            item.goodsSku?.goods?.name.let { helper.setText(R.id.mTvDrugName, it) }
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            helper.setText(R.id.mTvDrugUsageDosage, item.skuInfo)
            helper.setText(R.id.mTvDrugDiscountPrice,"¥"+item.price)
        }
    }

}
