// Stand-in for RxLife (RxJava 2)'s lifeOnMain / ObservableLife: items are delivered on the main
// thread and the subscription is disposed at ON_DESTROY of the given LifecycleOwner.
package com.rxjava.rxlife

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

fun <T> Observable<T>.lifeOnMain(owner: LifecycleOwner): ObservableLife<T> =
    ObservableLife(observeOn(AndroidSchedulers.mainThread()), owner)

class ObservableLife<T>(private val upstream: Observable<T>, private val owner: LifecycleOwner) {

    fun subscribe(onNext: Consumer<in T>, onError: Consumer<in Throwable>, onComplete: Action): Disposable {
        val lifecycle = owner.lifecycle
        var observer: LifecycleEventObserver? = null
        // Lifecycle observers may only be touched on the main thread.
        val detach = Action { onMain { observer?.let { lifecycle.removeObserver(it) } } }
        val disposable = upstream.doFinally(detach).subscribe(onNext, onError, onComplete)
        val onDestroy = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) disposable.dispose()
        }
        onMain {
            if (disposable.isDisposed) return@onMain
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) disposable.dispose()
            else {
                observer = onDestroy
                lifecycle.addObserver(onDestroy)
            }
        }
        return disposable
    }

    private fun onMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action()
        else AndroidSchedulers.mainThread().scheduleDirect { action() }
    }
}
