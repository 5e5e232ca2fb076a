/*
 * Gson-mapped category with a name and a label; its details list of EzPrefDetail may be null.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzCategory(
    @SerializedName("name")
    val name: String,
    @SerializedName("label")
    val label: String,
    @SerializedName("details")
    val details: List<EzPrefDetail>?
)
