/*
 * Pairs a name with a label, read by Gson from JSON keys.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzLegend(@SerializedName("name") val name: String,
                    @SerializedName("label") val label: String)
