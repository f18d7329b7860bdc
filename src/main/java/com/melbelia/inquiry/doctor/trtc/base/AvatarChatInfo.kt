/*
 * Adds the partner's avatar, partner name and an order id to the chat UI kit's ChatInfo.
 */
package com.melbelia.inquiry.doctor.trtc.base

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import java.io.Serializable

/**
 * All three fields default to an empty string or zero when not given.
 */
class AvatarChatInfo(
    /**
     * 对方头像
     */
    var avatar: String = "",

    /**
     * 问诊单id
     */
    var orderId: Long = 0,

    /**
     * 对方用户名
     */
    var partner: String = ""
) : ChatInfo(), Serializable
