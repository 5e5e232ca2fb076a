/*
 * Holds two Boolean flags read by Gson; only data can be reassigned after decoding.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzPrefDetailVal(@SerializedName("data")var data: Boolean,
                           @SerializedName("label") val label: Boolean)
