/*
 * A settings host that supplies its Fragment and an add action.
 */
package com.melbelia.inquiry.doctor.business.workbench

import androidx.fragment.app.Fragment

interface IQuickReplySettings {
    fun getFragment(): Fragment
    fun add()
}
