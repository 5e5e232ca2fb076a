/*
 * Like SysRecos, but the TypeRecos list holds TypeRecosHotel entries; the list may be null.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class SysRecosHotel
    (
        @SerializedName(
            value = "id"
        )
        val id: String,
        @SerializedName(
            value = "TypeRecos"
        )
        val typeRecos: List<TypeRecosHotel>?
)
