/*
 * One system entry with an id and its TypeRecos list of TypeRecos values, which may be null.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class SysRecos
    (
        @SerializedName(
            value = "id"
        )
        val id: String,
        @SerializedName(
            value = "TypeRecos"
        )
        val typeRecos: List<TypeRecos>?
)
