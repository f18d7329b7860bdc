/*
 * An empty base for order contracts such as IInquiryService and IDrugOrderManagementMall.
 */
package com.melbelia.inquiry.doctor.business

interface IOrders {
}
