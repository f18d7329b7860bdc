@file:JvmName("WrapLoadingKt")

package com.pelvatro.base

import androidx.lifecycle.LifecycleOwner
import com.pelvatro.base.delegate.IView
import com.rxjava.rxlife.ObservableLife
import com.rxjava.rxlife.lifeOnMain
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs [observable] on io and delivers on main, bound to [view]'s lifecycle; the status view shows
 * "loading" when the subscription starts (the caller's callbacks show success or failure).
 */
fun <T, V> wrapLoading(view: V, observable: Observable<T>): ObservableLife<T>
        where V : IView, V : LifecycleOwner =
    observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { view.showLoading() }
        .lifeOnMain(view)

/**
 * Like [wrapLoading], with the loading dialog ([IView.dialogLoadingTitle]) shown on subscribe and
 * hidden when the stream ends, fails or is disposed.
 */
fun <T, V> wrapDialogLoading(view: V, observable: Observable<T>): ObservableLife<T>
        where V : IView, V : LifecycleOwner =
    observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { view.showDialogLoading(view.dialogLoadingTitle, view.dialogLoadingCancelable) }
        .doFinally { view.hideDialogLoading() }
        .lifeOnMain(view)
