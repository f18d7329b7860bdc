package com.melbelia.inquiry.doctor.api.response

/** 版本 */
data class Version (
    /** id */
    val id: Int,
    /** 版本号 */
    val number: String,
    /** 版本名称 */
    val name: String,
    /** 平台 */
    val platform: String,
    /** 下载地址 */
    val url : String,
    /** 是否可选 */
    val optional: Boolean,
    /** 更新时间 */
    val updateTime: String
)
