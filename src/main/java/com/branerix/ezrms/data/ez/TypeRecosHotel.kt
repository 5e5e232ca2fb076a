/*
 * Gson record holding an id and a possibly null Recos list.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class TypeRecosHotel(
        @SerializedName("id") val id: String,
        @SerializedName("Recos") val recos: List<RecosVal>?
)
