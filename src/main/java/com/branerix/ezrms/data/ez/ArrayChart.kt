/*
 * Gson model of a chart series, giving its unit, start period, horizon and data points.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class ArrayChart (
	@SerializedName("unit") val unit : String,
	@SerializedName("start") val start : EzPeriod,
	@SerializedName("horizon") val horizon : Int,
	@SerializedName("data") val data : List<EzDataChart>
)
