/*
 * Per-room-category list of BucketRecosVal entries read from the JSON key BucketRecos; the list
 * may be null.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class RoomCategoryRecosLOS
    (
        @SerializedName(
            value = "id"
        )
        val id: String,
        @SerializedName(
            value = "BucketRecos"
        )
        val bucketRecos: List<BucketRecosVal>?
)
