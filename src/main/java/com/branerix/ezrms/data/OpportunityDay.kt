/*
 * Carries one day's entry read by Gson: a date string, an id, KPI strings, a value and a colour
 * string.
 */
package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

data class OpportunityDay(
        @SerializedName("date") val date: String,
        @SerializedName("id") val id: Int,
        @SerializedName("kpis") val kpis: List<String>,
        @SerializedName("value") val value: String,
        @SerializedName("color") val color: String)
