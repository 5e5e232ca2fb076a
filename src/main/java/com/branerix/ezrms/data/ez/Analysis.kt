/*
 * Holds one label and KPI string pair that Gson reads from JSON.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class Analysis (
	@SerializedName("label") val label : String,
	@SerializedName("kpi") val kpi : String
)
