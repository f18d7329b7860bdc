/*
 * Base Activity that subscribes to its getObservable() stream, choosing the wrapper from the
 * LoadingMethod passed to doBusiness. Results go to businessNext, businessError and
 * businessComplete through OnNextImpl and OnErrorImpl, both built without a view, so every error
 * also shows a toast.
 */
package com.pelvatro.base.rxjava

import com.pelvatro.base.BaseActivity
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.delegate.IActivity
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.wrapDialogLoading
import com.pelvatro.base.wrapLoading
import com.rxjava.rxlife.lifeOnMain
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

/**
 * @desc    Activity-基于RxJava实现的业务
 */
abstract class RxJavaBaseActivity<T> : BaseActivity<T>(), IActivity, IRxJavaBusiness<T> {

    override fun doBusiness(loadingMethod: LoadingMethod) {
        when (loadingMethod) {
            LoadingMethod.STATUS_VIEW -> {
                wrapLoading(this, getObservable())
            }
            LoadingMethod.DIALOG -> {
                wrapDialogLoading(this, getObservable())
            }
            else -> {
                // Other modes only move the work to the io scheduler and bind the stream to this
                // Activity with lifeOnMain.
                getObservable().subscribeOn(Schedulers.io()).lifeOnMain(this)
            }
        }.subscribe(
            OnNextImpl<T> { businessNext(it) },
            OnErrorImpl { businessError(it) },
            Action { businessComplete() }
        )
    }

    override fun businessError(errorInfo: ErrorInfo) {
        if (loadingMethod == LoadingMethod.STATUS_VIEW) {
            showLoadFailed(errorInfo)
        }
    }

    override fun businessComplete() {
        showLoadSuccess()
        // Resetting to SILENCE keeps later calls from showing the status view; after an error, Rx
        // skips onComplete, so the mode stays as it was.
        loadingMethod = LoadingMethod.SILENCE
    }

}
