/*
 * Bundles deliveryCompany, expressNo and logisticsRecord with no defaults, so each one is
 * required.
 */
package com.melbelia.inquiry.doctor.api.response

data class LogisticsRecord(
    val deliveryCompany: String,
    val expressNo: String,
    val logisticsRecord: String,
)
