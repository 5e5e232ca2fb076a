/*
 * One selectable value with optional id, label and color, plus an editable flag.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class RecosInputValue (

	@SerializedName("id"   ) val id   : String?,
	@SerializedName("label") val label: String?,
	@SerializedName("color") val color: String?,
	@SerializedName("edit" ) val editable: Boolean
) {
	/**
	 * Recomputed on each read: strips semicolons, so "#FF0000;" gives "#FF0000", and a null color
	 * gives "#FFFFFF".
	 */
	val fixedColor : String
		get() = color?.replace(";","") ?: "#FFFFFF"
}
