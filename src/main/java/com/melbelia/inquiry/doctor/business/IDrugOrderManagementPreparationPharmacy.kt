/*
 * A marker that extends the empty IOrders directly instead of the mall contract.
 */
package com.melbelia.inquiry.doctor.business

interface IDrugOrderManagementPreparationPharmacy : IOrders {
}
