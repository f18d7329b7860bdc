package com.pelvatro.base.delegate

import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.network.rxhttp.ErrorInfo

interface IBusiness<T> {

    /**
     * Read as a flag; returns whether the business should run the first time.
     */
    fun getEnableFirstDoBusiness(): Boolean

    fun getEnableRepeatDoBusiness(): Boolean

    fun doBusiness(loadingMethod: LoadingMethod)

    fun againDoBusiness()

    /** The loaded data; styles that hand data over in their own way leave it empty. */
    fun businessNext(data: T) {}

    fun businessError(errorInfo: ErrorInfo)

    fun businessComplete()

}
