package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

/**
 * value is a legend id, or "NA" for a day that cannot be uploaded. A blank color falls back to
 * the legend's color.
 */
data class UploadDay(
        @SerializedName("id") val id: Int,
        @SerializedName("value") val value: String,
        @SerializedName("color") val color: String?)
