/*
 * Collects a doctor's reply to a free clinic request and sends it. The request id comes in through
 * the launch bundle. getAwaitBlock loads the doctor's pocket list to fill the drug list, the
 * prescription and the goods. It runs again on two event-bus keys and after each drug deletion.
 * Tapping reply checks four text fields in order, sends freeClinicReply, posts its id on the bus
 * and closes the screen, while drug rows open a spec popup or delete the drug. freeClinicReply is
 * shared state that initData, getAwaitBlock and the reply click each fill in part.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.FreeConsultationApi
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.request.FreeClinicReply
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.util.ViewFactoryHelper
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.android.synthetic.main.activity_free_clinic_reply.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class FreeClinicReplyActivity : CoroutineBaseTitleActivity<Unit>(),OnItemChildClickListener{
    /**
     * Holds the latest reply or spec-lookup coroutine so that the next one started can cancel it.
     */
    private var job: Job?=null
    /**
     * Holds the newest delete coroutine, and each new delete waits on it, so deletes form a chain.
     */
    private var deleteJob: Job?=null
    /**
     * Built up across the screen: id from the extras, goodsList on every reload, and the four text
     * fields when reply is tapped.
     */
    private var freeClinicReply = FreeClinicReply()
    private lateinit var mTvReply: TextView
    /**
     * Set by the bus event that carries a chosen order and read by the next reload, which then
     * sets it back to null.
     */
    private var quickDrugOrder:QuickDrugOrder?=null

    companion object{
        private const val ID = "id"
        /**
         * Stores the id under the ID key that initData reads back when the activity starts.
         */
        fun start(id: String) {
            val bundle = Bundle()
            bundle.putString(ID, id)
            ActivityUtils.startActivity(bundle, FreeClinicReplyActivity::class.java)
        }
    }

    override fun bindTitle() = "公益行回复"


    /**
     * If the extras or the id are missing, freeClinicReply.id keeps the value that
     * FreeClinicReply() gave it.
     */
    override fun initData(extras: Bundle?) {
        extras?.let {
            it.getString(ID)?.let { id ->
                freeClinicReply.id = id
            }
        }
    }

    override fun bindLayout() = R.layout.activity_free_clinic_reply

    override fun initView(savedInstanceState: Bundle?) {
        // onDebouchingClick matches views by identity, so the view added to the title bar must be
        // the same instance kept in mTvReply.
        mTvReply = ViewFactoryHelper.generateReplyTextView(this)
        mLlTitleRight.addView(mTvReply)

        drugsAdapter.setOnItemChildClickListener(this)
        mRvFreeClinicReplyDrug.run {
            layoutManager = LinearLayoutManager(this@FreeClinicReplyActivity)
            adapter = drugsAdapter
        }

        // Each watcher shows the current length over a fixed limit, so typing 12 characters here
        // shows "12/500"; the watcher only shows the count and does not cut the text.
        mEtFreeClinicReplyMessage.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvFreeClinicReplyMessage.text="${s?.length}/500"
            }

        })
        mEtFreeClinicReplyTakingMethod.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvFreeClinicReplyTakingMethod.text="${s?.length}/50"
            }

        })
        mEtFreeClinicReplyMedicalAdvice.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvFreeClinicReplyMedicalAdvice.text="${s?.length}/50"
            }

        })

        // Only these three views go through the debounced handler; clicks inside drug rows reach
        // onItemChildClick instead.
        debouchingClick.applyDebouchingClickListener(
            mTvReply,
            mTvFreeClinicReplyQuickSelection,
            mTvFreeClinicReplySelectDrug
        )
    }

    override fun initEventBus() {
        // Any payload on this key triggers a reload of the pocket list.
        LiveEventBus.get("9367", Any::class.java).observe(this, Observer {
            againDoBusiness()
        })
        // Stores the received order so that getAwaitBlock copies its directions and medical advice
        // into the form.
        LiveEventBus.get("9369", QuickDrugOrder::class.java).observe(this, Observer { quickDrugOrder ->
            againDoBusiness()
            this@FreeClinicReplyActivity.quickDrugOrder = quickDrugOrder
        })
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvReply -> {
                // One job is shared by reply and spec lookup, so starting either of them cancels
                // the one still running. The cancel happens even if validation then fails.
                job?.cancel()
                // Fields are checked in form order and the first empty one shows a toast and
                // stops, so fields written before it stay set in freeClinicReply until the next
                // tap writes them again.
                freeClinicReply.run {
                    doctorReply = mEtFreeClinicReplyMessage.text.toString()
                    if (doctorReply.isEmpty()) {
                        showShortToast("请输入回复内容")
                        return
                    }
                    prescription = mEtFreeClinicReplyPrescription.text.toString()
                    if (prescription.isEmpty()) {
                        showShortToast("请输入健康方案")
                        return
                    }
                    directions = mEtFreeClinicReplyTakingMethod.text.toString()
                    if (directions.isEmpty()) {
                        showShortToast("请输入使用方法")
                        return
                    }
                    medicalAdvice = mEtFreeClinicReplyMedicalAdvice.text.toString()
                    if (medicalAdvice.isEmpty()) {
                        showShortToast("请输入专家意见")
                        return
                    }
                }
                // The bus post and finish run only after the await returns, so the screen closes
                // only once the reply request has completed.
                job = launch {
                    FreeConsultationApi.reply(freeClinicReply).await()
                    LiveEventBusHelper.postEvent("9371",freeClinicReply.id)
                    finish()
                }
            }
            mTvFreeClinicReplyQuickSelection->{
                QuickDrugOrderActivity.start()
            }
            mTvFreeClinicReplySelectDrug->{
                SelectDrugActivity.start()
            }
            else->{}
        }
    }

    private val drugsAdapter by lazy { DrugsAdapter() }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item is read from the adapter before the branch so that the lookup or delete acts on
        // the entry at the clicked position.
        val item = drugsAdapter.data[position]
        when(view.id){
            R.id.mLlDrugInfo->{
                job?.cancel()
                // Fetches the sku for the row's goods and sets its itemId to the pocket item's id
                // before passing it to the spec popup.
                job = launch {
                    val itemId = item.goodsSku?.goods?.id ?: ""
                    val goodsSku = GoodsApi.getGoodsSku(itemId).await()
                    goodsSku.itemId = item.id
                    PopupViewHelper.show(
                        this@FreeClinicReplyActivity,
                        DrugSpecPopupView(this@FreeClinicReplyActivity, this@FreeClinicReplyActivity, goodsSku, false)
                    )
                }

            }
            R.id.mViewDrugDelete->{
                // Deletes run one after another and are not cancelled by a reply or a spec lookup.
                val previousDelete = deleteJob
                deleteJob = launch {
                    // With two quick delete taps, the second removal starts only after the first
                    // has removed its row and started its reload.
                    previousDelete?.join()
                    DoctorPocketApi.remove(item.id).await()
                    // The row is removed from the adapter at once, and the reload that follows
                    // rebuilds the list and the goods from the server.
                    drugsAdapter.remove(item)
                    againDoBusiness()
                    // Posted after the local update so that other listeners hear of it only once
                    // the removal has finished.
                    LiveEventBusHelper.postEvent("9368")
                }
            }
            else->{}
        }

    }

    /**
     * Refills the form from the pocket list. The prescription field is overwritten on every reload;
     * directions and medical advice are filled only from a newly chosen quickDrugOrder, so text
     * typed there is kept otherwise.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val pocketList = DoctorPocketApi.getPocketList().await()

        freeClinicReply.goodsList = pocketList.getFreeClinicReplyGoodsList()

        drugsAdapter.setList(pocketList.getFreeClinicReplyDrugList())
        mEtFreeClinicReplyPrescription.setText(pocketList.getFreeClinicReplyPrescription())
        quickDrugOrder?.let {
            mEtFreeClinicReplyTakingMethod.setText(it.directions)
            mEtFreeClinicReplyMedicalAdvice.setText(it.medicalAdvice)
            // Clearing the order here makes it apply once, so later reloads, such as those after a
            // delete, keep whatever directions and advice were typed.
            quickDrugOrder = null
        }
    }
}
