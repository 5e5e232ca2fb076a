/*
 * Gson model pairing a period with a list of CalendarHolder entries.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class DataCalendar (
	@SerializedName("period") val period : EzPeriod,
	@SerializedName("kpis") val kpis : List<CalendarHolder>
)
