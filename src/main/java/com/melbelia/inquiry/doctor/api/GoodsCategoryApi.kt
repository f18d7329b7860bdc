/*
 * Loads drug categories, either the list for a Category.Type or the children under a parent id.
 * Each call returns a parser typed to a list of Category.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Category
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 药品分类API
 */
object GoodsCategoryApi {

    /**
     * The type is sent as its intValue.
     */
    fun getCategoryList(type: Category.Type) = RxHttp.postJson("/api/goodsCategory/getCategoryList")
        .add("type", type.intValue)
        .toParser(object : ResponseParser<List<Category>>() {})

    /**
     * Only parentId is sent, and children come back in the same Category list shape.
     */
    fun getChildrenList(parentId: String) = RxHttp.postJson("/api/goodsCategory/getChildrenList")
        .add("parentId", parentId)
        .toParser(object : ResponseParser<List<Category>>() {})

}
