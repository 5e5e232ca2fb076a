/*
 * Gson-mapped upload legend; an UploadDay value names its id, and its color backs blank day
 * colors.
 */
package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

data class UploadLegend(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("color") val color: String)
