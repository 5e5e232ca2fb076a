/*
 * Top-level wrapper holding the nullable SystemRecos list of SysRecos entries.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class SysRecoDef
    (
        @SerializedName(
            value = "SystemRecos"
        )
        val systemRecos: List<SysRecos>?
)
