/*
 * Gson-mapped shape of one KPI graph: a unit and a label, plus a nullable list of data series that
 * may be absent.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class RecosKpiGraph
    (
        @SerializedName(
            value = "unit"
        )
        val unit: String,
        @SerializedName(
            value = "label"
        )
        val label: String,
        @SerializedName(
            value = "data"
        )
        val data: List<RecosKpiGraphData>?
)
