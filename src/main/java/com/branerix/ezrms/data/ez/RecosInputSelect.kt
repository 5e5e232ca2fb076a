/*
 * One select input with an id, a label, a display type and an optional list of values.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

/**
 * JSON key type is stored as display.
 */
data class RecosInputSelect (

	@SerializedName("id"   ) val id     : Int                 ,
	@SerializedName("label") val label  : String              ,
	@SerializedName("type" ) val display: String              ,
	@SerializedName("data" ) val data   : List<RecosInputValue>?
)
