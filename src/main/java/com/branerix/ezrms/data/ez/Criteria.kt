/*
 * Gson model of a criterion with an id, a label and an integer display value.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class Criteria (
	@SerializedName("id") val id : String,
	@SerializedName("label") val label : String,
	@SerializedName("display") val display : Int
)
