/*
 * Unwraps the data field of a Response envelope from an HTTP body and returns it only when the
 * code is 200 and a value exists. Any other case is logged, may post an event on
 * LiveEventBusHelper, and ends in a ParseException.
 */
package com.pelvatro.base.network.rxhttp.parser

import android.util.Log
import com.pelvatro.base.rxjava.EVENT_Offline_KEY
import com.pelvatro.base.rxjava.EVENT_UNREGISTER_KEY
import com.pelvatro.base.util.LiveEventBusHelper
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser
import java.io.IOException
import java.lang.reflect.Type

open class ResponseParser<T> : AbstractParser<T> {
    @Suppress("UNCHECKED_CAST")
    protected constructor() : super()

    @Suppress("UNCHECKED_CAST")
    constructor(type: Type) : super(type)

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    override fun onParse(response: okhttp3.Response): T {
        // mType is wrapped in Response so the converter parses the whole envelope rather than the
        // bare payload.
        val type: Type = ParameterizedTypeImpl[Response::class.java, mType] // 获取泛型类型

        val data = convert<Response<T>>(response, type) // 这一步解析
        // 若code不为200或data为null等一切非正常情况都直接抛异常
        val t = data.data ?: if (mType == String::class.java) {
            data.message as T
        } else {
            null
        }
        if (data.code != 200 || t == null) {
            Log.e(data.code.toString(), data.message)
            if (data.code == 407) {
                //离线状态
                LiveEventBusHelper.postEvent(EVENT_Offline_KEY, data.message)
            }
            if (data.message == "手机号未注册！") {
                LiveEventBusHelper.postEvent(EVENT_UNREGISTER_KEY, data.message)
            }

            // The events above are posted before this throw, so listeners receive them even though
            // the caller only sees the exception.
            throw ParseException(data.code.toString(), data.message, response)
        }
        return t
    }
}
