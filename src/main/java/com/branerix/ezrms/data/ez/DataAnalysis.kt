/*
 * Gson model pairing a period with its optional list of Analysis KPIs.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class DataAnalysis (
	@SerializedName("period") val period : EzPeriod,
	@SerializedName("kpis") val kpis : List<Analysis>?
)
