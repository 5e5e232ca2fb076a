/*
 * Gson-mapped single calendar day with a text value, a numeric figure and an optional color.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzCalendarDay(
    @SerializedName("value")
    val value: String,
    @SerializedName("figure")
    val figure: Float,
    @SerializedName("color")
    val color: String?
){
    /**
     * Removes every semicolon, so "#ff0000;" becomes "#ff0000"; a null color gives white instead.
     */
    val fixedColor
        get() = color?.replace(";", "") ?: "#FFFFFF"
}
