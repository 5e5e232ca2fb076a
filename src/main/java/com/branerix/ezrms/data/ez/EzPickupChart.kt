/*
 * Groups a list of chart entries with a unit, a start period and a horizon count read by Gson.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzPickupChart(@SerializedName("unit") val unit: String,
                         @SerializedName("start") val start: EzPeriod,
                         @SerializedName("horizon") val horizon: Int,
                         @SerializedName("data") val data: List<PickupArrayChart>)
