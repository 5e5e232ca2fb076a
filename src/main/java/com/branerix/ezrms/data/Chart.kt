/*
 * Gson-mapped chart payload holding a percentage flag and its datasets list.
 */
package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

data class Chart (
    @SerializedName("isPercentage")
    val isPercentage: Boolean,
    @SerializedName("datasets")
    val datasets: List<DataSet>,
)
