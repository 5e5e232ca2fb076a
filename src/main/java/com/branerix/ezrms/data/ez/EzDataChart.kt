/*
 * Gson model for a named chart whose JSON "points" become EzPoint entries.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzDataChart(
    @SerializedName("name") val name: String,
    @SerializedName("points") val points: List<EzPoint>
)
