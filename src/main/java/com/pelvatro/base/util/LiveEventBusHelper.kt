package com.pelvatro.base.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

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
        LiveEventBus.get<Any?>(key).post(value)
    }

    /** The channel of [key] carrying [T]. */
    fun <T> get(key: String): Observable<T> = LiveEventBus.get(key)

    /** `LiveEventBusHelper[key, Type::class.java]`; a number key is the same channel as its text. */
    operator fun <T> get(key: Any, type: Class<T>): Observable<T> = LiveEventBus.get(key.toString(), type)

    /** Runs [block] with each [key] event posted while [lifecycleOwner] lives; `observe<Any?>` also takes one posted with no value. */
    inline fun <reified T> observe(key: String, lifecycleOwner: LifecycleOwner, noinline block: (T) -> Unit) =
        observeEvent(lifecycleOwner, key, block)

    /**
     * Observation follows lifecycleOwner and ends when it is destroyed.
     */
    inline fun <reified T> observeEvent(
        lifecycleOwner: LifecycleOwner,
        key: String,
        noinline block: (T) -> Unit
    ) {
        LiveEventBus
            .get<T>(key)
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
