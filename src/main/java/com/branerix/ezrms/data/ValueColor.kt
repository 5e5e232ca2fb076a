package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

/**
 * color is a "#RRGGBB" string, or empty for no colour.
 */
data class ValueColor(
        @SerializedName("value") val value: String,
        @SerializedName("color") val color: String)
