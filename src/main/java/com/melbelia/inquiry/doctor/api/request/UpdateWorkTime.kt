package com.melbelia.inquiry.doctor.api.request

/**
 * There are no defaults: date, as yyyy-MM-dd text, and every count must be given.
 */
data class UpdateWorkTime(
    //yyyy-MM-dd
    var date:String,
    //clockTime	1：上午   2：下午
    var clockTime:Int,
    //最大接诊人数
    var maxUserNum: Int,
    //剩余号数
    var remainNum:Int
)
