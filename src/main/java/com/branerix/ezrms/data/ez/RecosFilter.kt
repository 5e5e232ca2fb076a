/*
 * Gson model of optional string lists that select buckets, room categories, systems, types and
 * controls.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

/**
 * Every list is nullable, so a missing key stays null rather than empty.
 */
data class RecosFilter (

	@SerializedName("buckets"       ) val buckets        : List<String>? ,
	@SerializedName("roomCategories") val roomCategories : List<String>? ,
	@SerializedName("systems"       ) val systems        : List<String>? ,
	@SerializedName("types"         ) val types          : List<String>? ,
	@SerializedName("controls"      ) val controls       : List<String>?
)
