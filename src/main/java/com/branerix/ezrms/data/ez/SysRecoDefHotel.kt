/*
 * Same SystemRecos wrapper as SysRecoDef, but its entries are SysRecosHotel.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class SysRecoDefHotel
    (
        @SerializedName(
            value = "SystemRecos"
        )
        val systemRecos: List<SysRecosHotel>?
)
