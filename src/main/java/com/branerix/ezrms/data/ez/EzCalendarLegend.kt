/*
 * Gson-mapped calendar legend entry whose name, value, figure and color all describe one legend
 * row.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzCalendarLegend(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String,
    @SerializedName("figure")
    val figure: Float,
    @SerializedName("color")
    val color: String
){
    /**
     * This has no fallback because color is non-null; it only strips semicolons, so "#00ff00;"
     * becomes "#00ff00".
     */
    val fixedColor
        get() = color.replace(";", "")
}
