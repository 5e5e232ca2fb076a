/*
 * Gson model for one KPI with its key, label and EzValues list; graph and pickup stay null when
 * the JSON omits them.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzKpi(
    @SerializedName("kpi") val kpi: String,
    @SerializedName("label") val label: String,
    @SerializedName("values") val values: List<EzValues>,
    @SerializedName("graph") val graph: List<ArrayChart>?,
    @SerializedName("pickup") val pickup: List<EzPickupChart>?
)
