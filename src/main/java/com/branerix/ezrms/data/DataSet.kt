/*
 * Gson-mapped series with a string legend, an annotated colour resource id and optional points.
 */
package com.branerix.ezrms.data

import androidx.annotation.ColorRes
import com.google.gson.annotations.SerializedName

data class DataSet (
    @SerializedName("legend")
    val legend: String,
    @SerializedName("color")
    @ColorRes val color:Int,
    @SerializedName("points")
    val points: List<DataEntry>?,

    )
