/*
 * A KPI entry with a label and an optional list of graph entries.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

/**
 * JSON key kpi is stored as id.
 */
data class RecosKpi (

	@SerializedName("kpi"  ) val id    : String             ,
	@SerializedName("label") val label : String             ,
	@SerializedName("graph") val graph : List<RecosKpiGraph>?
)
