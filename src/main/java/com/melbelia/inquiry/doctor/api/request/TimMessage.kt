/*
 * Mutable holder pairing an integer user action with sender fields and message text.
 */
package com.melbelia.inquiry.doctor.api.request

data class TimMessage(
        var userAction: Int = 0,
        var nickName: String = "",
        var userId: String = "",
        var headPic: String = "",
        var msg: String = ""

)
