/*
 * One help-center list row: an article id and title, both with defaults.
 */
package com.melbelia.inquiry.doctor.business.mine

data class HelpCenter(val id: Long = 0L, val title: String = "")
