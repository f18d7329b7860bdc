package com.pelvatro.base.rxjava

import com.pelvatro.base.delegate.IBusiness
import com.pelvatro.base.network.rxhttp.ErrorInfo
import io.reactivex.Observable

/**
 * @desc    基于RxJava实现的业务
 */
interface IRxJavaBusiness<T> : IBusiness<T> {

    /**
     * 获取业务流
     */
    fun getObservable(): Observable<T>

    /**
     * 业务成功
     */
    override fun businessNext(data: T)

    /**
     * 业务失败
     */
    override fun businessError(errorInfo: ErrorInfo)

    /**
     * 业务完成相关处理
     */
    override fun businessComplete()

}
