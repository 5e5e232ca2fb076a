package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

/**
 * One previous upload of a system. status is compared with "busy"; color is a "#RRGGBB" string.
 */
data class Upload(
        @SerializedName("id") val id: Int,
        @SerializedName("date") val date: String,
        @SerializedName("type") val type: String,
        @SerializedName("from") val from: String,
        @SerializedName("to") val to: String,
        @SerializedName("status") val status: String,
        @SerializedName("color") val color: String)
