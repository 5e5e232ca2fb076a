/*
 * Recommendation values for one room category, keyed by id; they are read from the capitalised
 * JSON key Recos.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class RoomCategoryRecos
    (
        @SerializedName(
            value = "id"
        )
        val id: String,
        @SerializedName(
            value = "Recos"
        )
        val recos: List<RecosVal>?
)
