/*
 * Ties one EzPeriod to an optional text value and an optional float figure.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzPoint(@SerializedName("period") val period: EzPeriod,
                          @SerializedName("value") val value: String?,
                          @SerializedName("figure") val figure: Float?)
