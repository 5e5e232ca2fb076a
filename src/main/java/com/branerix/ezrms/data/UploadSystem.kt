package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

/**
 * uploads is only sent with the previous uploads. toString gives the name, which the system
 * spinner shows.
 */
data class UploadSystem(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("uploads") val uploads: List<Upload>?) {

    override fun toString() = name
}
