/*
 * Gson-mapped chart; the capitalised JSON keys OTB and Forecast fill two nullable EzPickupPoints
 * series.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class PickupArrayChart(
        @SerializedName("name") val name: String,
        @SerializedName("label") val label: String,
        @SerializedName("OTB") val otb: EzPickupPoints?,
        @SerializedName("Forecast") val forecast: EzPickupPoints?
)
