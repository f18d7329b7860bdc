/*
 * Withdrawal summary read from JSON by Gson; each property binds to its same-named key via
 * @SerializedName.
 */
package com.melbelia.inquiry.doctor.api.response

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so it can be built without arguments.
 */
data class Withdraw(
	@SerializedName("balance")
	val balance: Double=0.0,
	@SerializedName("remainAmount")
	val remainAmount: Double=0.0,
	@SerializedName("remainCount")
	val remainCount: Int=0,
	@SerializedName("telephone")
	val telephone: String="",
	@SerializedName("withdrawLimit")
	val withdrawLimit: Double=0.0,
	@SerializedName("withdrawRate")
	val withdrawRate: Double=0.0,
	@SerializedName("isWithdrawing")
	val isWithdrawing: Boolean = false


)
