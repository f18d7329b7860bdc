/*
 * Lets a doctor finish a consultation. The order id and user come in through the start bundle, and
 * the pocket's drug list and health plan are loaded by getAwaitBlock. Submitting checks four text
 * fields in order, posts the finished order, sends a custom IM message to the user, posts an event
 * carrying the order id, and closes CustomerServiceActivity and this screen. Event bus observers,
 * drug deletes and spec taps all call againDoBusiness, so the pocket reloads after changes made
 * here or on other screens. finishConsultOrder is the shared state: the extras, each reload and
 * the form fields all write into it.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ConsultOrderApi
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.request.FinishConsultOrder
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.business.mine.CustomerServiceActivity
import com.melbelia.inquiry.doctor.trtc.IMCustomMessage
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.ViewFactoryHelper
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo1
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import kotlinx.android.synthetic.main.activity_end_consultation.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import timber.log.Timber

class EndConsultationActivity : CoroutineBaseTitleActivity<Unit>(), OnItemChildClickListener {
    companion object {
        /**
         * Packs the id string and the parcelable user under the private keys that initData reads
         * back.
         */
        fun start(id: String, appUser: User) {
            ActivityUtils.startActivity(Bundle().apply {
                putString(ID, id)
                putParcelable(USER, appUser)
            }, EndConsultationActivity::class.java)
        }

        private const val ID = "id"
        private const val USER = "user"
    }

    /**
     * Serialises an IMCustomMessage with Gson, wraps it as a custom message and sends it in a
     * one-to-one conversation whose peer is appUser.txId, the same id stored in callID. The `!!`
     * throws if the start bundle carried no user. The result is only logged, and the caller does
     * not wait for the callback before closing the screen.
     */
    private fun sendFinishAction(id: Long) {
        // 发送自定义消息
        val action = IMCustomMessage().apply {
            this.action = 100
            // 设置通话对象id
            callID = appUser!!.txId
            orderId = id
            // 设置版本
            version = 100
            // 设置用户名称
            doctorName = MMKVHelper.user.name
            // 设置发送时间
            sendTime = System.currentTimeMillis()
        }
        val data = GsonUtils.toJson(action)
        Timber.e("sendVideoCallAction data $data")

        val info: MessageInfo1 = MessageInfoUtil.buildCustomMessage1(data)

        TIMManager.getInstance().getConversation(TIMConversationType.C2C, appUser!!.txId)
            .sendMessage(info.getTIMMessage(), object : TIMValueCallBack<TIMMessage> {
                override fun onError(code: Int, errmsg: String) {
                    Timber.e("发送自定义消息失败 code: $code errmsg: $errmsg")
                }

                override fun onSuccess(timMessage: TIMMessage) {
                    Timber.e("发送自定义消息成功")
                }
            })


    }

    /**
     * 用户信息
     */
    private var appUser: User? = null

    /**
     * 结束问诊数据
     */
    private var finishConsultOrder: FinishConsultOrder = FinishConsultOrder()

    /**
     * Created in initView and added to the title bar; onDebouchingClick recognises it by comparing
     * view identity.
     */
    private lateinit var mTvDetermine: TextView

    private lateinit var drugsAdapter: DrugsAdapter
    /**
     * Set by the "9369" event and used by only one reload, which clears it.
     */
    private var quickDrugOrder: QuickDrugOrder? = null

    override fun bindLayout(): Int = R.layout.activity_end_consultation

    override fun bindTitle(): CharSequence = "结束咨询"

    /**
     * The id overwrites the default only when present; with no extras, appUser stays null and the
     * id keeps its default.
     */
    override fun initData(extras: Bundle?) {
        extras?.run {
            getString(ID)?.let { finishConsultOrder.id = it }
            appUser = getParcelable(USER)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvDetermine = ViewFactoryHelper.generateDetermineView(this)
        mLlTitleRight.addView(mTvDetermine)

        mRvEndConsultationDrug.layoutManager = LinearLayoutManager(this)
        // Child clicks in each row are routed to onItemChildClick below.
        drugsAdapter = DrugsAdapter().apply { setOnItemChildClickListener(this@EndConsultationActivity) }
        mRvEndConsultationDrug.adapter = drugsAdapter

        mEtEndConsultationDiagnosticInfo.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The watcher only updates the label, e.g. 12 typed characters show "12/500";
                // nothing here rejects longer input.
                mTvEndConsultationDiagnosticInfoHint.text = "${s?.length}/500"
            }
        })

        mEtEndConsultationTakingMethod.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same counting as the diagnosis field, shown against 50.
                mTvEndConsultationTakingMethod.text = "${s?.length}/50"
            }

        })

        mEtEndConsultationMedicalAdvice.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mTvEndConsultationMedicalAdvice.text = "${s?.length}/50"
            }
        })

        // Clicks on these three views reach onDebouchingClick through the debouncing wrapper.
        applyDebouchingClickListener(debouchingClick, mTvDetermine, mTvEndConsultationQuickSelection, mTvEndConsultationSelectDrug)
    }

    override fun initEventBus() {
        // Any payload on this key only triggers a reload.
        LiveEventBus.get("9367", Any::class.java).observe(this, Observer { againDoBusiness() })
        // getAwaitBlock reads quickDrugOrder only after awaiting the pocket list, so assigning it
        // after starting the reload still lets that reload fill the fields once the request
        // suspends.
        LiveEventBus.get("9369", QuickDrugOrder::class.java).observe(this, Observer {
            againDoBusiness()
            quickDrugOrder = it
        })
    }

    /**
     * Each reload replaces goodsList, the drug list and the 健康方案 from the pocket. Directions and
     * advice are filled only from a newly chosen quick order, so typed text is kept otherwise.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val pocket = DoctorPocketApi.getPocketList().await()
        finishConsultOrder.goodsList = pocket.getFinishConsultOrderGoodsList()
        drugsAdapter.setList(pocket.getEndConsultationDrugList())
        mEtEndConsultationPrescription.setText(pocket.getEndConsultationPrescription())
        quickDrugOrder?.let {
            // Only these two fields come from the quick order; the health plan field was already
            // refilled from the pocket above.
            mEtEndConsultationTakingMethod.setText(it.directions)
            mEtEndConsultationMedicalAdvice.setText(it.medicalAdvice)
            // Clearing it keeps a later reload, such as one after a delete, from overwriting text
            // the doctor has since edited.
            quickDrugOrder = null
        }
    }

    /**
     * job is shared by submit and the spec popup; deleteJob forms its own chain.
     */
    private var job: Job? = null
    private var deleteJob: Job? = null
    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvDetermine -> {
                // One job slot is shared with the spec action, so submitting cancels it if it is
                // still running.
                job?.cancel()
                // Fields are stored as they are read, so when a later field is empty, the earlier
                // values are already in finishConsultOrder.
                finishConsultOrder.consultInfo = mEtEndConsultationDiagnosticInfo.text.toString()
                // The first empty field, in the order diagnosis, health plan, directions, advice,
                // shows its toast and returns without launching. Text made only of spaces passes.
                if (finishConsultOrder.consultInfo.isEmpty()) return showShortToast("请输入意见")
                finishConsultOrder.prescription = mEtEndConsultationPrescription.text.toString()
                if (finishConsultOrder.prescription.isEmpty()) return showShortToast("请输入健康方案")
                finishConsultOrder.directions = mEtEndConsultationTakingMethod.text.toString()
                if (finishConsultOrder.directions.isEmpty()) return showShortToast("请输入使用方法")
                finishConsultOrder.medicalAdvice = mEtEndConsultationMedicalAdvice.text.toString()
                if (finishConsultOrder.medicalAdvice.isEmpty()) return showShortToast("请输入专家意见")
                // Each step runs only if the one before it succeeded. If the finish request
                // throws, no message is sent and the screen stays open.
                job = launch {
                    ConsultOrderApi.finishConsultOrder(finishConsultOrder).await()
                    // The String id is parsed here; a non-numeric id throws before any message is
                    // built.
                    sendFinishAction(finishConsultOrder.id.toLong())
                    LiveEventBusHelper.postEvent("9370", finishConsultOrder.id)
                    // Closes any CustomerServiceActivity in the stack before this activity
                    // finishes itself.
                    ActivityUtils.finishActivity(CustomerServiceActivity::class.java)
                    finish()
                }
            }
            mTvEndConsultationQuickSelection -> {
                QuickDrugOrderActivity.start()
            }
            mTvEndConsultationSelectDrug -> {
                SelectDrugActivity.start()
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item is captured at tap time, so a delete queued behind another still removes this
        // entry even if positions shift.
        val item = drugsAdapter.data[position]
        when (view.id) {
            R.id.mViewDrugDelete -> {
                // Deletes run one after another and are not cancelled by a submit or a spec tap.
                val previousDelete = deleteJob
                deleteJob = launch {
                    // Waits for the earlier delete, if any, to end, so removals reach the server
                    // in tap order.
                    previousDelete?.join()
                    // The local list, the event and the reload only follow a successful server
                    // removal.
                    DoctorPocketApi.remove(item.id).await()
                    drugsAdapter.remove(item)
                    LiveEventBusHelper.postEvent("9368")
                    againDoBusiness()
                }
            }
            R.id.mLlDrugInfo -> {
                job?.cancel()
                job = launch {
                    // An empty id is sent when the row has no goods or sku.
                    val sku = GoodsApi.getGoodsSku(item.goodsSku?.goods?.id ?: "").await()
                    // Tags the sku with the pocket entry id so the popup knows which entry it
                    // edits.
                    sku.itemId = item.id
                    PopupViewHelper.show(this@EndConsultationActivity, DrugSpecPopupView(this@EndConsultationActivity, this@EndConsultationActivity, sku, false))
                    // The reload starts as soon as show returns. It does not wait for the popup to
                    // be dismissed.
                    againDoBusiness()
                }
            }
        }
    }
}
