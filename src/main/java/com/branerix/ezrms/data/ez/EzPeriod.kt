/*
 * Holds nullable day IDs and a label read from JSON; Gson leaves any missing key null.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzPeriod(@SerializedName("dayID") val dayID: Int?,
                    @SerializedName("firstDayID") val firstDayID: Int?,
                    @SerializedName("lastDayID") val lastDayID: Int?,
                    @SerializedName("label") val label: String?)
