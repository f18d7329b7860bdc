/*
 * Holds one chat entry: an avatar, optional text or image, and an integer item type.
 */
package com.melbelia.inquiry.doctor.api.response

data class ChatInfo(
    var avatar: String="",
    var content: String?="",
    var image: String?="",
    var itemType: Int=0
)
