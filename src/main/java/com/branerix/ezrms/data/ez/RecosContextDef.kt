/*
 * Holds a label and its list of criteria, read from JSON through Gson.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class RecosContextDef (

	@SerializedName("label"	    ) val label    : String,
	@SerializedName("criteria"	) val criteria : List<Criteria>
)
