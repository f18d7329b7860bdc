/*
 * Shows one consultation order's details to a doctor. The activity reads an order id from its
 * extras and fetches the order through ConsultOrderApi in its await block. It then places
 * whichever fragment the loaded order supplies into the container view. All four fragments share
 * ContainerFragment, which fills the common views from the Order passed in its arguments and
 * handles the accept, end and contact buttons; they differ only in layout. Accepting an order
 * posts the same event key the activity listens on, so the details are loaded again and the shown
 * fragment is replaced.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ConsultOrderApi
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.ConversationActivity
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.melbelia.inquiry.doctor.text.toPrice
import com.melbelia.inquiry.doctor.trtc.InquiryType
import com.melbelia.inquiry.doctor.trtc.base.AvatarChatInfo
import com.melbelia.inquiry.doctor.trtc.message.IMCustomMessageController
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 问诊详情容器
 */
class InquiryDetailsActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * start packs the id into a Bundle under ID, and initData reads it back from the same key.
     */
    companion object {
        private const val ID = "id"

        @JvmStatic
        fun start(id: String) {
            val bundle = Bundle().apply { putString(ID, id) }
            ActivityUtils.startActivity(bundle, InquiryDetailsActivity::class.java)
        }
    }

    /**
     * Keeps its initial value when the extras or the ID key are missing, because initData only
     * assigns inside the let.
     */
    private var id = ""

    override fun initData(extras: Bundle?) {
        extras?.getString(ID)?.let { id = it }
    }

    override fun bindLayout(): Int = R.layout.activity_inquiry_details

    override fun bindTitle(): CharSequence = "咨询详情"

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initEventBus() {
        // Both keys call againDoBusiness, and the observers are bound to this activity's
        // lifecycle; "9381" is also the key the accept-order handler below posts to.
        LiveEventBus.get("9370", Any::class.java).observe(this, Observer<Any> { againDoBusiness() })
        LiveEventBus.get("9381", Any::class.java).observe(this, Observer<Any> { againDoBusiness() })
    }

    override fun onDebouchingClick(view: View) {

    }

    /**
     * Runs the detail request and then the fragment replace in that order; if await throws, the
     * replace is never reached and the container keeps its previous content.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val order = ConsultOrderApi.getDoctorConsultDetail(id).await()
        FragmentUtils.replace(supportFragmentManager, order.inquiryDetailsContainerFragment, R.id.mFlInquiryDetailsContainer)
    }

    override fun againLoadingMethod(): LoadingMethod = LoadingMethod.STATUS_VIEW

    /**
     * Supplies each fragment's layout id, which ContainerFragment.bindLayout returns, so one base
     * class can inflate four different layouts.
     */
    private interface IContainer {
        fun getBindLayout(): Int
    }

    /**
     * Holds all binding and click logic for the four detail fragments, and reads everything from
     * the Order in its arguments rather than loading anything itself.
     */
    abstract class ContainerFragment : CoroutineBaseFragment<Unit>(), IContainer {

        companion object {
            const val ORDER = "order"

            /**
             * Each factory stores the order as a Parcelable under ORDER, which initData reads back
             * into the order field.
             */
            fun newOrderNewInstance(order: Order) = NewOrderFragment().apply { arguments = Bundle().apply { putParcelable(ORDER, order) } }

            fun pendingServiceNewInstance(order: Order) = PendingServiceFragment().apply { arguments = Bundle().apply { putParcelable(ORDER, order) } }

            fun servingNewInstance(order: Order) = ServingFragment().apply { arguments = Bundle().apply { putParcelable(ORDER, order) } }

            fun overNewInstance(order: Order) = OverFragment().apply { arguments = Bundle().apply { putParcelable(ORDER, order) } }
        }

        /**
         * Starts as an empty Order and is only replaced when the arguments carry one under ORDER.
         */
        var order: Order = Order()

        private lateinit var drugsAdapter: DrugsAdapter

        /**
         * Both jobs are kept so a repeated click cancels the request still in flight before
         * starting a new one.
         */
        private var acceptOrderJob: Job? = null
        private var advisoryPatientJob: Job? = null

        override fun initData(arguments: Bundle?) {
            arguments?.getParcelable<Order>(ORDER)?.let { order = it }
        }

        override fun bindLayout(): Int = getBindLayout()

        /**
         * Views set without ?. must exist in every one of the four layouts; views reached with ?.
         * (diagnosis, drugs, plan, directions, advice) may be missing from some layouts and are
         * then skipped.
         */
        override fun initView(savedInstanceState: Bundle?) {
            // 订单信息
            val orderInfo = "推送类型：${Order.Type.find(order.type)?.textValue ?: ""}    订单编号：${order.orderSn}"
            // An order type that Order.Type.find does not recognise yields null, so the push-type
            // part is left blank.
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsOrderInfo).text = orderInfo

            // AppUser
            val patient = order.appUser ?: User()
            // 头像
            imageLoader.with {
                url = patient.avatar
                placeholder = R.color.defaultAvatar
            }.into(requireView().findViewById<CircleImageView>(R.id.mCivInquiryDetailsPatientAvatar))
            // 名字
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsPatientName).text = patient.name
            // 性别和年龄
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsPatientInfo).text = listOf(patient.gender.apiGender, "${patient.birthday.apiAge}岁").getSplicePoint()

            // 症状描述
            val statesDescription = "症状描述：\n${order.description}"
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsConditionDescription).text = statesDescription
            // 图片/视频
            requireView().findViewById<NineGridView>(R.id.mNgvInquiryDetailsConditionDescription).render(order.images.splitSemicolon.map { it.nineGrid }.toMutableList())

            // 问诊信息
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsDiagnosticInfo)?.text = "答询信息：\n${order.consultInfo}"
            // 用药
            requireView().findViewById<RecyclerView>(R.id.mRvInquiryDetailsDrug)?.let { recyclerView ->
                drugsAdapter = DrugsAdapter(order.goodsList?.map { it.apply { itemType = DrugsAdapter.ItemType.INQUIRY_DETAILS.intValue } }?.toMutableList())
                // The list cannot scroll by itself, and suppressLayout(true) then stops further
                // layout passes and touch scrolling, so it stays as first laid out.
                recyclerView.layoutManager = object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean = false
                }
                recyclerView.adapter = drugsAdapter
                recyclerView.suppressLayout(true)
            }
            // 健康方案
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsPrescription)?.text = "健康方案：${order.prescription}"
            // 服用方法
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsTakingMethod)?.text = "使用方法：${order.directions}"
            // 专家意见
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsMedicalAdvice)?.text = "专家意见：${order.medicalAdvice}"

            // 支付金额
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsAmount).text = "¥${order.totalPrice.toPrice}"
            // 预约时间
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsAppointmentTime).text = "预约时间：${order.appointmentTime}"
            // 挂号时间
            requireView().findViewById<TextView>(R.id.mTvInquiryDetailsOrderTime).text = "挂号时间：${order.orderTime}"

            // 绑定监听
            applyDebouchingClickListener(
                debouchingClick,
                requireView().findViewById<BLTextView>(R.id.mTvInquiryDetailsAcceptOrder),
                requireView().findViewById<BLTextView>(R.id.mTvInquiryDetailsEndConsultation),
                requireView().findViewById<BLTextView>(R.id.mTvInquiryDetailsAdvisoryPatient)
            )
        }

        /**
         * Each branch compares the clicked view with a fresh findViewById result; a button missing
         * from the current layout gives null, and its branch never matches.
         */
        override fun onDebouchingClick(view: View) {
            when (view) {
                // 接单
                requireView().findViewById<BLTextView>(R.id.mTvInquiryDetailsAcceptOrder) -> {
                    acceptOrderJob?.cancel()
                    // On success the doctor sees a toast and "9381" is posted with the order id;
                    // the activity observes that key and reloads, so the fragment changes to match
                    // the new order state.
                    acceptOrderJob = launch {
                        // 接单
                        ConsultOrderApi.acceptOrder(order.id).await()
                        showShortToast("接单成功")
                        // 刷新订单状态
                        LiveEventBusHelper.postEvent("9381", order.id)
                    }
                }
                // 结束问诊
                requireView().findViewById<BLTextView>(R.id.mTvInquiryDetailsEndConsultation) ->
                    EndConsultationActivity.start(order.id, order.appUser!!)
                // 联系患者
                requireView().findViewById<BLTextView>(R.id.mTvInquiryDetailsAdvisoryPatient) -> {
                    val doctor = MMKVHelper.user
                    val patient = order.appUser
                    // Types 1, 2 and 3 are handled, and each passes its own type as sendCall's
                    // first argument; any other type does nothing. Type 1 opens the conversation,
                    // while 2 and 3 first check the remaining time and then dial audio or video.
                    when (order.type) {
                        1 -> {
                            advisoryPatientJob?.cancel()
                            advisoryPatientJob = launch {
                                // patient!! throws inside the coroutine if appUser is null, so the
                                // conversation screen is not opened.
                                DoctorApi.sendCall(1, patient!!.id.toLong(), doctor.id.toLong(), 2).await()
                                ConversationActivity.start(order.appUser!!, order.id)
                            }
                        }
                        2 -> {
                            advisoryPatientJob?.cancel()
                            advisoryPatientJob = launch {
                                DoctorApi.sendCall(2, patient!!.id.toLong(), doctor.id.toLong(), 2).await()
                                // 获取剩余时间
                                val remainSeconds = ConsultOrderApi.getRemainSeconds(order.id.toLong()).await()
                                // Zero or negative remaining seconds ends the coroutine after the
                                // toast, so no dialing request is sent.
                                if (remainSeconds.remainSeconds <= 0) {
                                    showShortToast("语音时间已用完")
                                    return@launch
                                }
                                // id is the doctor's txId and partner is the patient's txId;
                                // calling toString on a null avatar or txId gives the text "null".
                                val info = AvatarChatInfo().apply {
                                    avatar = patient?.avatar.toString()
                                    id = doctor.txId
                                    chatName = patient?.name
                                    orderId = order.id.toLong()
                                    partner = patient?.txId.toString()
                                }
                                IMCustomMessageController.createOutgoingDialingRequest(InquiryType.InquiryType_Audio, info)
                            }
                        }
                        3 -> {
                            advisoryPatientJob?.cancel()
                            advisoryPatientJob = launch {
                                DoctorApi.sendCall(3, patient!!.id.toLong(), doctor.id.toLong(), 2).await()
                                // 获取剩余时间
                                val remainSeconds = ConsultOrderApi.getRemainSeconds(order.id.toLong()).await()
                                if (remainSeconds.remainSeconds <= 0) {
                                    showShortToast("视频时间已用完")
                                    return@launch
                                }
                                // Same flow as the audio branch, except that the toast text and
                                // the inquiry type are for video.
                                val info = AvatarChatInfo().apply {
                                    avatar = patient?.avatar.toString()
                                    id = doctor.txId
                                    chatName = patient?.name
                                    orderId = order.id.toLong()
                                    partner = patient?.txId.toString()
                                }
                                IMCustomMessageController.createOutgoingDialingRequest(InquiryType.InquiryType_Vidio, info)
                            }
                        }
                    }
                }
            }
        }

        /**
         * The fragment loads nothing itself, so its await block is empty; all data comes from the
         * arguments.
         */
        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
            return {

            }
        }
    }

    private interface INewOrder : IContainer {
        /**
         * Interface default methods fill in ContainerFragment's abstract getBindLayout, so each
         * subclass below only has to pick an interface.
         */
        override fun getBindLayout(): Int = R.layout.fragment_inquiry_details_new_order
    }

    /**
     * Shows the new-order layout through INewOrder.
     */
    class NewOrderFragment : ContainerFragment(), INewOrder

    private interface IPendingService : IContainer {
        override fun getBindLayout(): Int = R.layout.fragment_inquiry_details_pending_service
    }

    /**
     * Shows the pending-service layout through IPendingService.
     */
    class PendingServiceFragment : ContainerFragment(), IPendingService

    private interface IServing : IContainer {
        override fun getBindLayout(): Int = R.layout.fragment_inquiry_details_serving
    }

    /**
     * Shows the serving layout through IServing.
     */
    class ServingFragment : ContainerFragment(), IServing

    private interface IOver : IContainer {
        override fun getBindLayout(): Int = R.layout.fragment_inquiry_details_over
    }

    /**
     * Shows the finished-order layout through IOver.
     */
    class OverFragment : ContainerFragment(), IOver

}
