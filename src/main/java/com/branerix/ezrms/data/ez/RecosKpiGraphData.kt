/*
 * One KPI graph series read by Gson; the unit property is filled from the JSON key name, and
 * points may be null.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class RecosKpiGraphData
    (
        @SerializedName(
            value = "name"
        )
        val unit: String,
        @SerializedName(
            value = "label"
        )
        val label: String,
        @SerializedName(
            value = "points"
        )
        val points: List<EzPoint>?
)
