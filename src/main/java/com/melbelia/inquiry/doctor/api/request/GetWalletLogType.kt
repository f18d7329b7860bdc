/*
 * Wallet log direction: expenditure is coded 1 and income 2.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetWalletLogType(val intValue: Int) {
    EXPENDITURE(1),
    INCOME(2)
}
