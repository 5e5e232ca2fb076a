/*
 * Gson maps JSON keys "id" and "TypeRecos" onto this record.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class SysRecosLOS(
        @SerializedName("id") val id: String,
        @SerializedName("TypeRecos") val typeRecos: List<TypeRecosLOS>?
)
