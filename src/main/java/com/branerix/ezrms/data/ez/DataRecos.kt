/*
 * Gson-mapped recommendations payload: the period, filter, inputs and recommendations are always
 * expected, while the upload and edit flags, kpis and context are nullable.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a non-null property can still be null if the JSON lacks it.
 */
data class DataRecos(
    @SerializedName("period")
    val period: EzPeriod,
    @SerializedName("isUploadAllowed")
    val isUploadAllowed: Boolean?,
    @SerializedName("isRecoEditable")
    val isRecoEditable: Boolean?,
    @SerializedName("kpis")
    val kpis: List<RecosKpi>?,
    @SerializedName("context")
    val context: RecosContext?,
    @SerializedName("filter")
    val filter: RecosFilter,
    @SerializedName("inputs")
    val inputs: RecosInput,
    @SerializedName("recommendations")
    val recommendations: Recos
)
