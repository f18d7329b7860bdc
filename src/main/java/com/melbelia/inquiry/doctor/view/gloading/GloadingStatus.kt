/*
 * Gives each view state an integer code from 775 to 783 and looks a code back up to its state.
 */
package com.melbelia.inquiry.doctor.view.gloading

enum class GloadingStatus(val intValue: Int) {

    //我的诊所为空
    MY_CLINIC_EMPTY(775),

    //绑定诊所为空
    BOUND_CLINIC_EMPTY(776),

    //认证信料正在审核
    CERTIFICATION_PENDING_REVIEW(777),

    //认证资料审核未通过
    CERTIFICATION_DID_NOT_PASSED(778),

    //医生认证通过
    DOCTOR_CERTIFICATION_PASSED(779),

    //执业类别认证通过
    PRACTICE_CATEGORY_CERTIFICATION_PASSED(780),

    //处方药师认证通过
    PRESCRIPTION_PHARMACIST_CERTIFICATION_PASSED(781),

    //快提订单备药药房为空
    QUICK_DRUG_ORDER_PREPARATION_PHARMACY_EMPTY(782),

    //提现申请审核中
    WITHDRAW_WITHDRAWING(783)
    /**
     * Kotlin needs this semicolon to close the entry list before the companion object.
     */
    ;

    companion object {

        /**
         * Scans values() in order; a code with no entry, such as 774, returns null.
         */
        fun find(value: Int): GloadingStatus? {
            for (s in values()) {
                if (s.intValue == value) return s
            }
            return null
        }
    }
}
