/*
 * Quick-reply contract: a hint for the input field and a suspending save.
 */
package com.melbelia.inquiry.doctor.business.workbench

interface IQuickReplyDetails {
    val contentHint: String

    suspend fun save(content: String)
}
