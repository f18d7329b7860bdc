/*
 * Wraps a Kotlin lambda as a lifecycle Observer, passing each change to it.
 */
package com.pelvatro.base.util

import androidx.lifecycle.Observer

class ObserverImpl<T>(private val block: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) {
        block(t)
    }
}
