/*
 * Gson model that ties a KPI and label to its calendars.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

/**
 * calendar is nullable, so callers must handle a missing list.
 */
data class CalendarHolder (
	@SerializedName("kpi") val kpi : String,
	@SerializedName("label") val label : String,
	@SerializedName("calendar") val calendar : List<Calendar>?
)
