/*
 * Schedule entry whose var fields can be changed in place.
 */
package com.melbelia.inquiry.doctor.api.response

data class WorkTime(
	/** 放号id */
	var id: Long,

	/** 放号日期 */
	var date: String,

	/** 时钟,开始时间 */
	var clockTime: Int,

	/** 用户数量 */
	var maxUserNum: Int,

	/** 剩余号 */
	var remainNum: Int
) {
	/**
	 * Same as the generated form, except date is shown in single quotes.
	 */
	override fun toString(): String {
		return "WorkTime(id=$id, date='$date', clockTime=$clockTime, maxUserNum=$maxUserNum, remainNum=$remainNum)"
	}
}
