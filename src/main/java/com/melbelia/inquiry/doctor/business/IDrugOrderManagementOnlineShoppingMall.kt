/*
 * A marker over IDrugOrderManagementMall that leaves both of its properties abstract.
 */
package com.melbelia.inquiry.doctor.business

interface IDrugOrderManagementOnlineShoppingMall : IDrugOrderManagementMall {
}
