/*
 * Reads withdrawal info and submits withdrawal requests by JSON POST. apply sends the PayMethod as
 * its intValue, plus the price as a Double and the account, name and notes strings. The reply is
 * parsed as a String.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Withdraw
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * In apply, account comes before name among the parameters. Each is added under its own JSON key.
 */
object WithdrawOrderApi {


    /**
     * 获取提现详情
     */
    fun getWithdrawInfo(): IAwait<Withdraw> =
        RxHttp.postJson("/api/withdrawOrder/getWithdrawInfo")
            .toParser(object : ResponseParser<Withdraw>() {})

    /**
     * 申请提现
     */
    fun apply(getType: PayMethod, price: Double, account: String, name: String, notes: String): IAwait<String> =
        RxHttp.postJson("/api/withdrawOrder/apply")
            .add("type", getType.intValue)
            .add("price", price)
            .add("name", name)
            .add("account", account)
            .add("notes", notes)
            .toParser(object : ResponseParser<String>() {})
}
