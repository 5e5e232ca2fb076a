/*
 * Holds one named comparison for a KPI, read by Gson, and its toString renders it as
 * name=(value/valueRaw|figure).
 */
package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

data class KpiComparison(
        @SerializedName("name") val name: String,
        @SerializedName("value") val value: String?,
        @SerializedName("valueRaw") val valueRaw: Float?,
        @SerializedName("figure") val figure: String?)
{
    override fun toString()= "$name=($value/$valueRaw|$figure)"
}
