/*
 * Exposes the QuickResponseAddType that an implementing type works with.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.QuickResponseAddType

interface IQuickReplyDetailsAdd {
    val quickResponseAddType: QuickResponseAddType
}
