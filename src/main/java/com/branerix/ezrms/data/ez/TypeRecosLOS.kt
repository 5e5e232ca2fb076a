/*
 * Gson record: an id with a nullable list of RoomCategoryRecosLOS, keyed RoomCategoryRecos.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class TypeRecosLOS(
        @SerializedName("id") val id: String,
        @SerializedName("RoomCategoryRecos") val roomCategoryRecos: List<RoomCategoryRecosLOS>?
)
