/*
 * A feedback screen: the user types into one field and taps submit, which sends the trimmed text
 * through DoctorApi.feedBack, shows a confirmation toast and closes the screen. The Rx load path
 * is given an Observable that emits no item, so businessNext has nothing to handle. The submit
 * request goes through a coroutine launch instead.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.request.FeedBack
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.rxjava.RxJavaBaseTitleActivity

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : RxJavaBaseTitleActivity<Any>() {

    override fun bindTitle(): CharSequence = "意见反馈"


    override fun getObservable(): Observable<Any> {
        // Completes at once without emitting, so there is no initial data to load or render.
        return Observable.empty()
    }

    override fun businessNext(data: Any) {

    }

    override fun bindLayout(): Int {
        return R.layout.activity_feedback
    }

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        tvSubmit.applyDebouchingClickListener(debouchingClick)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            tvSubmit -> {
                // Trimming means input of only spaces or line breaks counts as empty and gets the
                // prompt toast.
                val content = etFeedBack.text.toString().trim()
                if (content == "") {
                    showShortToast("请输入意见反馈内容")
                    return
                }
                val feedBack = FeedBack(content)
                launch {
                    // The toast and finish run only after await resumes with the server's reply.
                    DoctorApi.feedBack(feedBack).await()
                    showShortToast("已提交意见反馈")
                    finish()
                }
            }
        }
    }

    companion object {
        fun start() {
            ActivityUtils.startActivity(FeedbackActivity::class.java)
        }
    }
}
