/*
 * Gson-mapped preference group: a name, a display label and a nullable category list.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzPrefs(
        @SerializedName("name") val name: String,
        @SerializedName("label") val label: String,
        @SerializedName("categories") val categories: List<EzCategory>?
)
