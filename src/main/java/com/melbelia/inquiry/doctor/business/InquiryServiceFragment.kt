/*
 * Runs the consultation order lists and their row actions. Each tab subclass loads pages through
 * getAwaitBlock, which tags every order with its inquiry-service item type, and reloads when bus
 * events arrive. The bus observers and click handlers share two fields: the type filter and the
 * last clicked order. A row or button click first stores that row in order, so later events and
 * coroutines act on it. The patient-call button then branches on order.type: type 1 opens a text
 * conversation, while types 2 and 3 check the remaining seconds before dialing audio or video.
 */
package com.melbelia.inquiry.doctor.business

import android.util.Log
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ConsultOrderApi
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.ShopOrderApi
import com.melbelia.inquiry.doctor.api.request.GetDoctorConsultListType
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.business.workbench.EndConsultationActivity
import com.melbelia.inquiry.doctor.business.workbench.InquiryDetailsActivity
import com.melbelia.inquiry.doctor.trtc.InquiryType
import com.melbelia.inquiry.doctor.trtc.base.AvatarChatInfo
import com.melbelia.inquiry.doctor.trtc.message.IMCustomMessageController
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * 问诊业务
 */
abstract class InquiryServiceFragment : OrdersFragment(), IInquiryService {

    /**
     * Each job holds the latest request of its kind. Starting a new one cancels the previous job,
     * so repeated taps leave only one request running.
     */
    private var acceptOrderJob: Job? = null

    private var advisoryPatientJob: Job? = null

    private var checkOrderStatusJob: Job? = null

    /**
     * Type filter passed to the list request. It stays null until a "9380" event addressed to this
     * tab sets it, and it is kept across reloads.
     */
    private var getDoctorConsultListType: GetDoctorConsultListType? = null

    /**
     * The most recently clicked row. The "2037" observer calls begin only while its id is
     * non-empty.
     */
    var order = Order()

    /**
     * Factories for the four tab fragments; each call returns a new instance.
     */
    companion object {

        fun newOrderNewInstance(): InquiryServiceNewOrderFragment =
            InquiryServiceNewOrderFragment()

        fun pendingServiceNewInstance(): InquiryServicePendingServiceFragment =
            InquiryServicePendingServiceFragment()

        fun servingNewInstance(): InquiryServiceServingFragment = InquiryServiceServingFragment()

        fun overNewInstance(): InquiryServiceOverFragment = InquiryServiceOverFragment()

    }

    /**
     * Requests page pageNumber with the subclass's status and the current type filter. It then
     * copies inquiryServiceItemType into itemType, so the ItemType lookup in onItemClick matches
     * these rows.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Order>
        = {
            Log.e("获取咨询订单列表", "")

            ConsultOrderApi.getDoctorConsultList(
                pageNumber,
                getDoctorConsultListStatus,
                getDoctorConsultListType
            ).await().map {
                it.itemType = it.inquiryServiceItemType
                it
            }
        }

    override fun initEventBus() {
        LiveEventBusHelper.observe<Pair<String, GetDoctorConsultListType>>(
            "9380",
            this
        ) {
            // The same event reaches every tab. Only the tab whose selectedInquiryServiceTypeTag
            // equals the pair's first value takes the new filter; the others keep theirs.
            if (it.first != selectedInquiryServiceTypeTag) {
                return@observe
            }

            // The filter must be stored before againDoBusiness, because the reload reads it
            // through getAwaitBlock.
            getDoctorConsultListType = it.second

            againDoBusiness()
        }

        LiveEventBusHelper.observe<String>("9370", this) {
            launch {
                // Each event schedules its own reload 500 ms later.
                delay(500)

                againDoBusiness()
            }
        }

        LiveEventBusHelper.observe<String>("9381", this) {
        }

        //开始会诊
        LiveEventBusHelper.observe<Any>("2037", this) {
            launch {
                // Starts the consultation for the last clicked order and reloads afterward. If the
                // begin request throws, the reload after it does not run.
                if (order.id != "") {
                    ConsultOrderApi.begin(order.id).await()

                    againDoBusiness()
                }
            }
        }

        LiveEventBusHelper.observe<Any>("2038", this) {
            launch {
                Log.e("OrderId是多少了现在", order.id + "dd")
            }
        }
    }

    /**
     * Cancels any earlier status check, then asks for the current status of the row with this id.
     * The row is removed when that status differs from the stored one.
     */
    private fun checkOrderStatus(id: String) {
        checkOrderStatusJob?.cancel()
        checkOrderStatusJob = launch {
            listAdapter.data.forEach {
                if (it.id == id) {
                    // 询问接口，订单状态有变化就移除此item
                    val status = ShopOrderApi.getOrderStatus(it.id).await()

                    if (status.status != it.status) {
                        removeData(it)
                    }

                    return@forEach
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Stores the clicked row so that bus observers such as "2037" act on it.
        order = listAdapter.data[position]

        // Rows whose itemType matches no ItemType are ignored. All four inquiry-service types open
        // the same details screen.
        val itemType = OrdersAdapter.ItemType.find(order.itemType) ?: return
        when (itemType) {
            OrdersAdapter.ItemType.INQUIRY_SERVICE_NEW_ORDER,
            OrdersAdapter.ItemType.INQUIRY_SERVICE_PENDING_SERVICE,
            OrdersAdapter.ItemType.INQUIRY_SERVICE_SERVING,
            OrdersAdapter.ItemType.INQUIRY_SERVICE_OVER -> {

                InquiryDetailsActivity.start(order.id)
            }
            else -> null
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        // The parent handler runs first; then this row becomes the current order.
        order = listAdapter.data[position]

        when (view.id) {
            R.id.mTvOrderAcceptOrder -> { // 接单
                acceptOrderJob?.cancel()
                // Accepts the order, shows a toast, then posts the order id on "9381".
                acceptOrderJob = launch {
                    ConsultOrderApi.acceptOrder(order.id).await()

                    showShortToast("接单成功")
                    LiveEventBusHelper.postEvent(
                        "9381",
                        order.id
                    )

                }
            }
            R.id.mTvOrderAdvisoryPatient ->  //问诊患者
            {
                val mUser = MMKVHelper.user

                val value = order.appUser
                // The row and its user are held in locals, so the coroutines below keep using this
                // row even if another click replaces order before they resume.
                val currentOrder = order

                // The order type is also sendCall's first argument. Types other than 1, 2 and 3 do
                // nothing.
                when (order.type) {
                    1 -> {
                        //图文问诊

                        //发送电话请求
                        advisoryPatientJob?.cancel()
                        // All three call types share advisoryPatientJob, so tapping another row's
                        // call button cancels a call flow that is still waiting.
                        advisoryPatientJob = launch {
                            DoctorApi.sendCall(1, value!!.id.toLong(), mUser.id.toLong(), 2).await()
                            ConversationActivity.start(currentOrder.appUser!!, currentOrder.id)
                        }
                    }
                    2 -> {
                        //语音问诊
                        //判断是否有剩余时间
                        advisoryPatientJob?.cancel()
                        advisoryPatientJob = launch {
                            DoctorApi.sendCall(2, value!!.id.toLong(), mUser.id.toLong(), 2).await()

                            // The second request runs only after sendCall completes. For example,
                            // remainSeconds 0 shows the used-up toast, while 30 builds the chat
                            // info and dials.
                            val titles = ConsultOrderApi.getRemainSeconds(currentOrder.id.toLong())
                            val time = titles.await()?.remainSeconds
                            if (time!! > 0) {
                                // The chat info carries the doctor's txId as id, the patient's
                                // txId as partner, and the order id as a Long.
                                val avatarChatInfo = AvatarChatInfo()
                                avatarChatInfo.avatar = value?.avatar.toString()
                                avatarChatInfo.id = mUser.txId
                                avatarChatInfo.chatName = value?.name
                                avatarChatInfo.orderId = currentOrder.id.toLong()
                                avatarChatInfo.partner = value?.txId.toString()
                                IMCustomMessageController.createOutgoingDialingRequest(
                                    InquiryType.InquiryType_Audio,
                                    avatarChatInfo
                                )
                            } else {
                                showShortToast("语音时间已用完")
                            }
                        }
                    }
                    3 -> {
                        //视频问诊
                        //判断是否有剩余时间
                        advisoryPatientJob?.cancel()
                        // Same flow as the audio branch, except that it dials a video request and
                        // shows the video-time toast.
                        advisoryPatientJob = launch {
                            DoctorApi.sendCall(3, value!!.id.toLong(), mUser.id.toLong(), 2).await()

                            val titles = ConsultOrderApi.getRemainSeconds(currentOrder.id.toLong())

                            val time = titles.await()?.remainSeconds
                            if (time!! > 0) {
                                val avatarChatInfo = AvatarChatInfo()
                                avatarChatInfo.avatar = value?.avatar.toString()
                                avatarChatInfo.id = mUser.txId
                                avatarChatInfo.chatName = value?.name
                                avatarChatInfo.orderId = currentOrder.id.toLong()
                                avatarChatInfo.partner = value?.txId.toString()
                                IMCustomMessageController.createOutgoingDialingRequest(
                                    InquiryType.InquiryType_Vidio,
                                    avatarChatInfo
                                )
                            } else {
                                showShortToast("视频时间已用完")
                            }
                        }
                    }
                }
            }
            R.id.mTvOrderEndConsultation -> {
                // Opens the end-consultation screen with the order id and its patient.
                EndConsultationActivity.start(order.id, order.appUser!!)
            }
        }
    }

}
