/*
 * Queries drug goods. The list calls flatten a Search into the JSON body and add a page, while the
 * detail calls send only a goodsId. Each returns a parser typed to Drug or a list of Drug.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.Search
import com.melbelia.inquiry.doctor.api.response.Drug
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import com.pelvatro.base.util.stringKeyMap
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 药品API
 */
object GoodsApi {

    /**
     * addAll spreads every entry of search.stringKeyMap into the top level of the body before page
     * is added.
     */
    fun getGoodsList(search: Search, page: Int) = RxHttp.postJson("/api/goods/getGoodsList")
        .addAll(search.stringKeyMap)
        .add("page", page)
        .toParser(object : ResponseParser<List<Drug>>() {})

    /**
     * Builds the same body as getGoodsList but posts it to the clinics list endpoint.
     */
    fun getClinicsGoodsList(search: Search, page: Int) = RxHttp.postJson("/api/goods/getClinicsGoodsList")
        .addAll(search.stringKeyMap)
        .add("page", page)
        .toParser(object : ResponseParser<List<Drug>>() {})

    fun getGoodsDetail(goodsId: String) = RxHttp.postJson("/api/goods/getGoodsDetail")
        .add("goodsId", goodsId)
        .toParser(object : ResponseParser<Drug>() {})

    /**
     * Sends the same goodsId body as getGoodsDetail and parses the sku endpoint's reply into a
     * Drug.
     */
    fun getGoodsSku(goodsId: String) = RxHttp.postJson("/api/goods/getGoodsSku")
        .add("goodsId", goodsId)
        .toParser(object : ResponseParser<Drug>() {})

}
