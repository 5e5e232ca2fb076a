/*
 * Wraps an optional list of select inputs read from the JSON key selects.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class RecosInput (

	@SerializedName("selects") val selects: List<RecosInputSelect>?
)
