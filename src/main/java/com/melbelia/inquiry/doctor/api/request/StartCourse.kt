/*
 * Request data for starting a course; every field defaults to empty, zero or null, so a blank
 * instance can be filled in.
 */
package com.melbelia.inquiry.doctor.api.request

data class StartCourse(
        var introductoryImage: String = "", // 介绍图片
        var price: Double = 0.0, // 价格
        var coverImage: String = "", // 封面图片
        var synopsis: String = "", //课程简介
        var title: String = "", //课程名称
        var introduction: String = "", // 介绍
        var category: Category? = null
) {
    /**
     * Holds only the category id, nested under category.
     */
    data class Category(
            var id: String = ""
    )
}
