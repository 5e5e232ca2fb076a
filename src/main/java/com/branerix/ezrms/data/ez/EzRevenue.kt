/*
 * Gson-mapped revenue entry with two labelled values, otb and ly, each kept both as a Float and as
 * a preformatted string.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzRevenue(
        @SerializedName("label") val label: String,
        @SerializedName("otbLabel") val otbLabel: String,
        @SerializedName("otbValue") val otbValue: Float,
        @SerializedName("otbValueStr") val otbValueStr: String,
        @SerializedName("lyLabel") val lyLabel: String,
        @SerializedName("lyValue") val lyValue: Float,
        @SerializedName("lyValueStr") val lyValueStr: String
){
    /**
     * Builds label=(otbLabel:otbValue|lyLabel:lyValue) from the Float values and leaves out both
     * string fields.
     */
    override fun toString(): String {
        return label+"="+"("+otbLabel+":"+otbValue+"|"+lyLabel+":"+lyValue+")"
    }
}
