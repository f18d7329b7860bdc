package com.pelvatro.base.delegate

import com.pelvatro.base.LoadingMethod

interface IBusiness<T> {

    /**
     * Read as a flag; returns whether the business should run the first time.
     */
    fun getEnableFirstDoBusiness(): Boolean

    fun getEnableRepeatDoBusiness(): Boolean

    fun doBusiness(loadingMethod: LoadingMethod)

    fun againDoBusiness()

}
