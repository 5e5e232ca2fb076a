/*
 * Pairs a text value and an optional label and figure with a list of EzPoint entries, each
 * carrying its own period.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzPickupPoints(@SerializedName("label") val label: String?,
                          @SerializedName("value") val value: String,
                          @SerializedName("figure") val figure: Float?,
                          @SerializedName("points") val points: List<EzPoint>)
