/*
 * Evaluation management list: it pages the doctor's goods comments from GoodsCommentApi by
 * pageNumber and marks every one with the EVALUATION_MANAGEMENT itemType before returning the
 * page.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.GoodsCommentApi
import com.melbelia.inquiry.doctor.api.response.Evaluation
import kotlinx.coroutines.CoroutineScope

/**
 * 评价管理 Fragment
 */
class EvaluationManagementFragment :
    EvaluationsFragment(),
    IEvaluationManagement {

    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Evaluation>
        = {
            GoodsCommentApi.getDoctorCommentList(pageNumber).await().map { evaluation ->
                evaluation.apply {
                    itemType = EvaluationsAdapter
                        .ItemType.EVALUATION_MANAGEMENT
                        .intValue
                }
            }
        }

}
