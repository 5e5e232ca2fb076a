/*
 * Pairs a numeric id with a string value, which Gson maps from JSON.
 */
package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

data class SimpleCalendarDay(
        @SerializedName("id") val id: Int,
        @SerializedName("value") val value: String)
