package com.pelvatro.base.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * [LiveEventBus]
 *
 */
object LiveEventBusHelper {

    fun init() {
        // Observers get events in any state before destruction, not only while started. A key's
        // event is cleared once it has no observers.
        LiveEventBus.config()
            .lifecycleObserverAlwaysActive(true)
            .autoClear(true)
    }

    fun postEvent(key: String, value: Any? = null) {
        LiveEventBus.get(key).post(value)
    }

    /**
     * Observation follows lifecycleOwner and ends when it is destroyed.
     */
    inline fun <reified T : Any> observeEvent(
        lifecycleOwner: LifecycleOwner,
        key: String,
        noinline block: (T) -> Unit
    ) {
        LiveEventBus
            .get(key, T::class.java)
            .observe(lifecycleOwner, Observer<T> { block(it) })
    }

    /**
     * Also delivers the latest event posted before observing began.
     */
    inline fun <reified T : Any> observeStickyEvent(
        lifecycleOwner: LifecycleOwner,
        key: String,
        noinline block: (T) -> Unit
    ) {
        LiveEventBus
            .get(key, T::class.java)
            .observeSticky(lifecycleOwner, Observer<T> { block(it) })
    }
}
