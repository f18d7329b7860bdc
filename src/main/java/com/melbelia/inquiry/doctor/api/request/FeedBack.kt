/*
 * Wraps a single non-null content string in a mutable data class.
 */
package com.melbelia.inquiry.doctor.api.request

data class FeedBack(var content:String)
