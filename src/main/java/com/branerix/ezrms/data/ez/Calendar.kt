/*
 * Gson model of a calendar with its unit, start, horizon, legend and days.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

/**
 * The days property is filled from the JSON key data.
 */
data class Calendar (
	@SerializedName("unit") val unit : String,
	@SerializedName("start") val start : EzCalendarStart,
	@SerializedName("horizon") val horizon : Int,
	@SerializedName("legend") val legend : List<EzCalendarLegend>,
	@SerializedName("data") val days : List<EzCalendarDay>
)
