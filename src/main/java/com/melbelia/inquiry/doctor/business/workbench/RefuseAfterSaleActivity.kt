/*
 * Lets the user type a reason for refusing an after-sale request and submit it. start packs the
 * request id into the extras, and initData copies it into id. A click on the refuse button sends
 * id and the typed reason through the API inside a coroutine. Once the call completes, the screen
 * posts an event carrying the id, then closes.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ShopOrderAfterSaleApi
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import kotlinx.android.synthetic.main.activity_refuse_after_sale.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class RefuseAfterSaleActivity: CoroutineBaseTitleActivity<Unit>() {
    companion object {
        private const val ID="id"
        fun start(id:String){
            val bundle = Bundle()
            bundle.putString(ID, id)
            ActivityUtils.startActivity(bundle,RefuseAfterSaleActivity::class.java)
        }
    }
    private var refuseJob:Job?=null
    override fun bindTitle(): CharSequence {
        return "拒绝售后"
    }

    /**
     * Stays empty if the extras lack the key, and the request is then sent with an empty id.
     */
    private var id=""

    override fun initData( extras: Bundle?) {
        extras?.getString(ID)?.run{
            id=this
        }
    }


    override fun bindLayout(): Int = R.layout.activity_refuse_after_sale

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        applyDebouchingClickListener(debouchingClick, mTvRefuseAfterSaleRefuse)
    }

    override fun onDebouchingClick(view: View) {
        if (view==mTvRefuseAfterSaleRefuse){
            val content = mEtRefuseAfterSaleContent.text.toString()
            // Only empty text is rejected; a reason made only of spaces passes.
            if (content.isEmpty()) {
                showShortToast("请输入拒绝原因")
                return
            }
            // Cancels an earlier submission still in progress, so only the latest one goes on to
            // post the event and finish.
            refuseJob?.cancel()
            refuseJob=launch {
                val await = ShopOrderAfterSaleApi.refuseAfterSale(id,content)
                // If await throws, the lines below are skipped, so no event is posted and the
                // screen stays open.
                await.await()
                LiveEventBusHelper.postEvent("9382",id)
                finish()
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {}
    }
}
