package com.melbelia.inquiry.doctor.api.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * A 跟师传承 course. Every parameter has a default, so Gson can build it through the no-argument
 * constructor. The list screens also build rows locally: a catalog row carries a live (one lesson)
 * and the course state in coursesState; itemType picks the row layout of CoursesAdapter.
 */
data class Course(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("price")
    var price: Double = 0.0,
    @SerializedName("category")
    var category: Category? = null,
    @SerializedName("coverImage")
    var coverImage: String = "",
    @SerializedName("synopsis")
    var synopsis: String = "",
    @SerializedName("introduction")
    var introduction: String = "",
    /** Introduction image URLs joined with ";". */
    @SerializedName("introductoryImage")
    var introductoryImage: String = "",
    /** 1 pending review, 2 review failed, 3 signing up, 4 in progress, 5 finished, 6 approved. */
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("itemCount")
    var itemCount: Int = 0,
    @SerializedName("unLiveCount")
    var unLiveCount: Int = 0,
    @SerializedName("startDate")
    var startDate: String = "",
    @SerializedName("endDate")
    var endDate: String = "",
    @SerializedName("statement")
    var statement: String = "",
    @SerializedName("signUpCount")
    var signUpCount: Int = 0,
    /** The lesson shown by a catalog row (set locally). */
    @Transient
    var live: Live? = null,
    /** The state of the course a catalog row belongs to (set locally). */
    @Transient
    var coursesState: Int = 0,
    @Transient
    override var itemType: Int = 0
) : MultiItemEntity {

    /** A course category; isChoose marks the one picked in the category popup. */
    data class Category(
        @SerializedName("id")
        var id: String = "",
        @SerializedName("name")
        var name: String = "",
        @Transient
        var isChoose: Boolean = false
    )
}
