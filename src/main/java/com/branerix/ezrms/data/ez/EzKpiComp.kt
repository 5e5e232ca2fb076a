/*
 * Holds one JSON object decoded by Gson, whose values list may nest more of the same record to any
 * depth.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzKpiComp(@SerializedName("name") val name: String,
                     @SerializedName("label") val label: String,
                     @SerializedName("value") val value: String,
                     @SerializedName("figure") val figure: Float?,
                     @SerializedName("values") val values: List<EzKpiComp>?)
