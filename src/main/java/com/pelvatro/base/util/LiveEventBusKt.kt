/*
 * Top-level LiveEventBus shortcuts post a value under a string key, and observe or sticky-observe
 * typed events on a LifecycleOwner through ObserverImpl.
 */
package com.pelvatro.base.util

import androidx.lifecycle.LifecycleOwner
import com.jeremyliao.liveeventbus.LiveEventBus

fun postEvent(key: String, value: Any? = null) {
    LiveEventBus.get<Any?>(key).post(value)
}

inline fun <reified T : Any> LifecycleOwner.observeEvent(key: String, noinline impl: (T) -> Unit) =
    LiveEventBus.get(key, T::class.java).observe(this, ObserverImpl(impl))

/**
 * A sticky observer also receives the last value posted before it subscribed.
 */
inline fun <reified T : Any> LifecycleOwner.observeStickyEvent(
    key: String,
    noinline impl: (T) -> Unit
) = LiveEventBus.get(key, T::class.java).observeSticky(this, ObserverImpl(impl))
