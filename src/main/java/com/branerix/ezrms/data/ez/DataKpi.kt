/*
 * Gson-mapped payload that pairs one EzPeriod with its list of EzKpi entries.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class DataKpi(
    @SerializedName("period")
    val period: EzPeriod,
    @SerializedName("kpis")
    val kpis: List<EzKpi>,
)
