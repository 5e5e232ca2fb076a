/*
 * Gson-mapped calendar start marker that pairs a numeric dayID with a display label.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzCalendarStart(
    @SerializedName("dayID")
    val dayID: Int,
    @SerializedName("label")
    val label: String
)
