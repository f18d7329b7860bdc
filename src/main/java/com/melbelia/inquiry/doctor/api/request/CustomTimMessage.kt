/*
 * Models a custom message as a command string plus an optional payload; MessageData repeats cmd
 * alongside name, avatar and text fields.
 */
package com.melbelia.inquiry.doctor.api.request

//自定义类型
data class CustomTimMessage(
    var cmd: String = "",
    var data: MessageData? = null
) {
    data class MessageData(
        var userName: String = "",
        var userAvatar: String = "",
        var cmd: String = "",
        var msg: String = "",
        var headPic: String = "",
        var nickName: String = ""
    )
}
