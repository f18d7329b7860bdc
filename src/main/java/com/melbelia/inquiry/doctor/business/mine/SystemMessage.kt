/*
 * Holds one system message's id, title, push time and read flag. The id is 0 when it is not given.
 */
package com.melbelia.inquiry.doctor.business.mine

data class SystemMessage(
    val id: Long = 0L,
    val title: String,
    val pushTime: String,
    val isRead: Boolean,
)
