/*
 * Groups RecosVal entries under an id; Gson reads them from the capitalized Recos key.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class BucketRecosVal (
	@SerializedName("id") val id : String,
	@SerializedName("Recos") val recos : List<RecosVal>
)
