package com.pelvatro.base.network.rxhttp.parser

/**
 * The server's envelope: `{"code": 200, "message": "...", "data": ...}`; [ResponseParser] unwraps
 * [data] and turns any other code into an error.
 */
class Response<T>(var code: Int = 0, var message: String = "", var data: T? = null)
