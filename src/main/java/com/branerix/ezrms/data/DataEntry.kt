/*
 * Gson-mapped point with float x and y, a preformatted y string, an integer legend and a filter
 * flag.
 */
package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

data class DataEntry (
    @SerializedName("x")
    val x: Float,
    @SerializedName("y")
    val y: Float,
    @SerializedName("yFormatted")
    val  yFormatted: String,
    @SerializedName("legend")
    val legend: Int,
    @SerializedName("filter")
    val filter: Boolean,
)
