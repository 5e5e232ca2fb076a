/*
 * One recommendation value read from JSON: an input id, an editable flag and a string value, with
 * an optional nested lock of the same shape.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class RecosVal
    (
        @SerializedName(
            value = "input"
        )
        val inputId: Int,
        @SerializedName(
            value = "edit"
        )
        val editable: Boolean,
        @SerializedName(
            value = "value"
        )
        val value: String,
        @SerializedName(
            value = "lock"
        )
        val lock: RecosVal?
)
