/*
 * Holds a name and a label plus a type string and an EzPrefDetailVal, the last two nullable,
 * decoded by Gson.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzPrefDetail(@SerializedName("name") val name: String,
                        @SerializedName("label") val label: String,
                        @SerializedName("type") val type: String?,
                        @SerializedName("value") val value: EzPrefDetailVal?)
