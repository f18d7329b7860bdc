/*
 * Carries one message entry as a Serializable value object.
 */
package com.melbelia.inquiry.doctor.api.response

import java.io.Serializable

/**
 * Every field has a default, so missing values become zero, empty text or unread.
 */
data class Message(
        val id: Long = 0L,
        val title: String = "",
        val subTitle: String = "",
        val pushTime: String = "",
        val isRead: Boolean = false,
        val detail: String = "",
        val unReadCount: Long = 0L
) : Serializable
