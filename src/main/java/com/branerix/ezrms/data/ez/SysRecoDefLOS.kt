/*
 * SystemRecos wrapper whose list entries are SysRecosLOS; the list may be null.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class SysRecoDefLOS
    (
        @SerializedName(
            value = "SystemRecos"
        )
        val systemRecos: List<SysRecosLOS>?
)
