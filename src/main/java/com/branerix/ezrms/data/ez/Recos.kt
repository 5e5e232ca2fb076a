/*
 * Gson-mapped wrapper for a nullable RecosDay list under the JSON key days.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class Recos(
        @SerializedName("days") val days: List<RecosDay>?)
