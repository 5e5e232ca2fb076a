/*
 * Gson-mapped context of five RecosContextDef fields (bucket, roomCategory, system, type and
 * control), each under the same-named JSON key.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class RecosContext(
        @SerializedName("bucket") val bucket: RecosContextDef,
        @SerializedName("roomCategory") val roomCategory: RecosContextDef,
        @SerializedName("system") val system: RecosContextDef,
        @SerializedName("type") val type: RecosContextDef,
        @SerializedName("control") val control: RecosContextDef)
