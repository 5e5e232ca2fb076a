/*
 * Gson-mapped value set: a unit, nullable EzLegend periods and a non-null EzKpiComp data list.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzValues(
        @SerializedName("unit") val unit: String,
        @SerializedName("periods") val periods: List<EzLegend>?,
        @SerializedName("data") val data: List<EzKpiComp>)
