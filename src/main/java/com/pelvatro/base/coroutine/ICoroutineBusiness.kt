/*
 * Extends the business contract with start and finally callbacks and a suspend block that loads
 * the T value.
 */
package com.pelvatro.base.coroutine

import com.pelvatro.base.delegate.IBusiness
import com.pelvatro.base.network.rxhttp.ErrorInfo
import kotlinx.coroutines.CoroutineScope

interface ICoroutineBusiness<T> : IBusiness<T> {

    fun businessStart()

    override fun businessComplete()

    override fun businessError(errorInfo: ErrorInfo)

    fun businessFinally()

    fun getAwaitBlock(): suspend CoroutineScope.() -> T

}
